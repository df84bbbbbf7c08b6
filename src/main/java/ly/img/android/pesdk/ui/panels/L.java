/*
 * No-argument function whose result is fixed by the kind given at construction.
 */
package ly.img.android.pesdk.ui.panels;

import kotlin.jvm.functions.Function0;

import ly.img.android.pesdk.backend.model.state.FrameSettings;

import wix.com.mediamanager.newupload.camera.TempMediaCapture;

public final class L implements Function0 {
    public final int a;

    public L(final int kind) {
        this.a = kind;
    }

    @Override
    public final Object invoke() {
        // Kind 0 yields the FrameSettings class. Any other value, including a negative one,
        // returns whatever TempMediaCapture.videoDeleteCallback() gives.
        switch (this.a) {
            case 0:
                return FrameSettings.class;
            default:
                return TempMediaCapture.videoDeleteCallback();
        }
    }
}
