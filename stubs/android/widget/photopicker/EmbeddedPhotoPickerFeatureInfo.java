// Stand-in for Android 16's EmbeddedPhotoPickerFeatureInfo (API 36, absent from android.jar 35): what the embedded
// photo picker shows (MIME types) and its accent colours; the builder also takes the selection limit, which
// only the device's picker applies.
package android.widget.photopicker;

import androidx.annotation.Nullable;
import java.util.ArrayList;
import java.util.List;

public final class EmbeddedPhotoPickerFeatureInfo {
    private final List<String> mimeTypes;
    @Nullable
    private final Integer accentColor;
    @Nullable
    private final Integer accentColorDark;

    private EmbeddedPhotoPickerFeatureInfo(Builder builder) {
        this.mimeTypes = new ArrayList<>(builder.mimeTypes);
        this.accentColor = builder.accentColor;
        this.accentColorDark = builder.accentColorDark;
    }

    public List<String> getMimeTypes() {
        return mimeTypes;
    }

    @Nullable
    public Integer getAccentColor() {
        return accentColor;
    }

    @Nullable
    public Integer getAccentColorDark() {
        return accentColorDark;
    }

    public static final class Builder {
        private List<String> mimeTypes = new ArrayList<>();
        private int maxSelectionLimit;
        @Nullable
        private Integer accentColor;
        @Nullable
        private Integer accentColorDark;

        public Builder setMimeTypes(List<String> mimeTypes) {
            this.mimeTypes = new ArrayList<>(mimeTypes);
            return this;
        }

        /**
         * The builder stores this limit, but build() never copies it, so no getter returns it. The
         * platform class has getMaxSelectionLimit.
         */
        public Builder setMaxSelectionLimit(int maxSelectionLimit) {
            this.maxSelectionLimit = maxSelectionLimit;
            return this;
        }

        public Builder setAccentColor(int color) {
            this.accentColor = color;
            return this;
        }

        public Builder setAccentColorDark(int color) {
            this.accentColorDark = color;
            return this;
        }

        public EmbeddedPhotoPickerFeatureInfo build() {
            return new EmbeddedPhotoPickerFeatureInfo(this);
        }
    }
}
