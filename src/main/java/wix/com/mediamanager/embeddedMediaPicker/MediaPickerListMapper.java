/*
 * Function1 that casts its argument to List, passes it to MediaPickerViewKt.onMediaPicked and
 * returns the result.
 */
package wix.com.mediamanager.embeddedMediaPicker;

import java.util.List;

import kotlin.jvm.functions.Function1;

public final class MediaPickerListMapper implements Function1 {
    public MediaPickerListMapper() {
    }

    @Override // kotlin.jvm.functions.Function1
    public final Object invoke(Object obj) {
        return MediaPickerViewKt.onMediaPicked((List) obj);
    }
}
