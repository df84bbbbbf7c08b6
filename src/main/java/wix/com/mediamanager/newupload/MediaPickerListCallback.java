/*
 * Function1 that hands a picked media list, together with the captured promise and module, to
 * RNMediaPickerModule.handlePickedMediaList and returns its result.
 */
package wix.com.mediamanager.newupload;

import com.facebook.react.bridge.Promise;

import java.util.List;

import kotlin.jvm.functions.Function1;

public final class MediaPickerListCallback implements Function1 {
    public final Promise promise;
    public final RNMediaPickerModule module;

    /**
     * Takes module then promise, while handlePickedMediaList takes promise then module.
     */
    public MediaPickerListCallback(RNMediaPickerModule module, Promise promise) {
        this.promise = promise;
        this.module = module;
    }

    @Override // kotlin.jvm.functions.Function1
    public final Object invoke(Object obj) {
        return RNMediaPickerModule.handlePickedMediaList(this.promise, this.module, (List) obj);
    }
}
