/*
 * Exposes RNUploadItemView to React Native under "UploadItemViewV2". Each view is created with no
 * XML attributes. Setting the "configuration" prop reads uri, width and height, and has Glide load
 * that image into the view.
 */
package wix.com.mediamanager.newupload;

import android.net.Uri;

import androidx.annotation.NonNull;

import com.bumptech.glide.Glide;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.uimanager.SimpleViewManager;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.annotations.ReactProp;

public class RNUploadItemViewManager extends SimpleViewManager<RNUploadItemView> {
    @Override
    @NonNull
    public String getName() {
        return "UploadItemViewV2";
    }

    @Override
    @NonNull
    public RNUploadItemView createViewInstance(@NonNull ThemedReactContext reactContext) {
        return new RNUploadItemView(reactContext, null);
    }

    @ReactProp(name = "configuration")
    public void setConfiguration(RNUploadItemView view, ReadableMap configuration) {
        // All three keys are read unconditionally, so the configuration must supply each of them.
        String uri = configuration.getString("uri");
        int width = configuration.getInt("width");
        int height = configuration.getInt("height");
        // override fixes the decoded size in pixels, and centerCrop fills it and trims the
        // overflow. For example, a 400x300 source at 100x100 is scaled to 133x100, then cropped to
        // 100x100.
        Glide.with(view).load(Uri.parse(uri)).override(width, height).centerCrop().into(view);
    }
}
