/*
 * Function1 that hands a single picked Uri, together with the captured promise and module, to
 * RNMediaPickerModule.handlePickedMedia.
 */
package wix.com.mediamanager.newupload;

import android.net.Uri;

import com.facebook.react.bridge.Promise;

import kotlin.jvm.functions.Function1;

public final class MediaUriCallback implements Function1 {
    public final Promise promise;
    public final RNMediaPickerModule module;

    /**
     * Takes module then promise, the reverse of handlePickedMedia's order.
     */
    public MediaUriCallback(RNMediaPickerModule module, Promise promise) {
        this.promise = promise;
        this.module = module;
    }

    @Override // kotlin.jvm.functions.Function1
    public final Object invoke(Object obj) {
        return RNMediaPickerModule.handlePickedMedia(this.promise, this.module, (Uri) obj);
    }
}
