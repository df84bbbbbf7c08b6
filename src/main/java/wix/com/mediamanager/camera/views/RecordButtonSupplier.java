/*
 * Function0 whose invoke returns the result of WixCameraRecordButton.doNothing(). It keeps no
 * state.
 */
package wix.com.mediamanager.camera.views;

import kotlin.jvm.functions.Function0;

public final class RecordButtonSupplier implements Function0 {
    public RecordButtonSupplier() {
    }

    @Override // kotlin.jvm.functions.Function0
    public final Object invoke() {
        return WixCameraRecordButton.doNothing();
    }
}
