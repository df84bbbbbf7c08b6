/*
 * Holds the text, font, text and background colors, and alignment of a text sticker as public
 * mutable fields, with value equality and Parcel support. writeToParcel and CREATOR must keep the
 * same field order: text, font, color, background color, then the alignment stored as an ordinal,
 * with -1 for null.
 */
package ly.img.android.pesdk.backend.model.config;

import android.graphics.Paint;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

/**
 * A value object class that holds all properties needed to render text-stickers.
 */
public final class TextStickerConfig implements Parcelable {
    public static final Parcelable.Creator<TextStickerConfig> CREATOR
        = new Parcelable.Creator<TextStickerConfig>() {
        @Override
        public TextStickerConfig createFromParcel(Parcel in) {
            // Uses the no-arg constructor and fills the fields in the exact order that
            // writeToParcel wrote them; a change to one side must be mirrored in the other.
            TextStickerConfig instance = new TextStickerConfig();
            instance.text = in.readString();
            instance.font = in.readParcelable(FontAsset.class.getClassLoader());
            instance.color = in.readInt();
            instance.backgroundColor = in.readInt();
            int alignOrdinal = in.readInt();
            // The ordinal indexes Paint.Align.values(), so 1 restores CENTER and -1 restores null.
            instance.align =
                alignOrdinal == -1 ? null : Paint.Align.values()[alignOrdinal];

            return instance;
        }

        @Override
        public TextStickerConfig[] newArray(int size) {
            return new TextStickerConfig[size];
        }
    };

    /**
     * Empty text, centered, default font, and 0 for both the text and background color.
     */
    public static final TextStickerConfig EMPTY
        = new TextStickerConfig("", Paint.Align.CENTER, FontAsset.DEFAULT, 0, 0);

    /**
     * The text of the sticker asset.
     */
    public String text;

    /**
     * ARGB representation of the stickers text color
     */
    public int color;

    /**
     * ARGB representation of the text sticker background color
     */
    public int backgroundColor;

    /**
     * This defines how a text should be aligned.
     */
    public Paint.Align align;

    /**
     * The font of the text.
     */
    public FontAsset font;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // Requires the exact class rather than instanceof; a null text, font or align on both
        // sides counts as equal.
        if (o == null || TextStickerConfig.class != o.getClass()) {
            return false;
        }

        TextStickerConfig that = (TextStickerConfig) o;

        if (color != that.color) {
            return false;
        }
        if (backgroundColor != that.backgroundColor) {
            return false;
        }
        if (text != null ? !text.equals(that.text) : that.text != null) {
            return false;
        }
        if (font != null ? !font.equals(that.font) : that.font != null) {
            return false;
        }
        return align == that.align;

    }

    @Override
    public int hashCode() {
        // Mixes the same five fields that equals() compares, so equal configs hash alike.
        int result = text != null ? text.hashCode() : 0;
        result = 31 * result + (font != null ? font.hashCode() : 0);
        result = 31 * result + color;
        result = 31 * result + backgroundColor;
        result = 31 * result + (align != null ? align.hashCode() : 0);
        return result;
    }

    @Override
    @NonNull
    public String toString() {
        return "TextStickerConfig{"
            + "text='" + text
            + "', font=" + font
            + ", color=" + color
            + ", backgroundColor=" + backgroundColor
            + ", align=" + align
            + "'}";
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.text);
        // The font is nested as its own Parcelable and is read back with the FontAsset class
        // loader.
        dest.writeParcelable(this.font, flags);
        dest.writeInt(this.color);
        dest.writeInt(backgroundColor);
        // A null alignment is written as -1, since ordinals start at 0.
        dest.writeInt(align == null ? -1 : align.ordinal());
    }

    public TextStickerConfig(String text, Paint.Align align, FontAsset font,
                             int color, int backgroundColor) {
        this.text = text;
        this.color = color;
        this.font = font;
        this.backgroundColor = backgroundColor;
        this.align = align;
    }

    /**
     * Leaves text, font and align null and both colors 0 until the fields are assigned.
     */
    public TextStickerConfig() {
    }
}
