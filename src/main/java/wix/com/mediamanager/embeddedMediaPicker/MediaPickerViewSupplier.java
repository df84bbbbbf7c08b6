/*
 * Function0 that returns the result of MediaPickerViewKt.noOpCallback() on each call.
 */
package wix.com.mediamanager.embeddedMediaPicker;

import kotlin.jvm.functions.Function0;

public final class MediaPickerViewSupplier implements Function0 {
    public MediaPickerViewSupplier() {
    }

    @Override // kotlin.jvm.functions.Function0
    public final Object invoke() {
        return MediaPickerViewKt.noOpCallback();
    }
}
