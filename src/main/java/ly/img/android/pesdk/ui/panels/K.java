/*
 * No-argument function whose result is fixed by the kind given at construction.
 */
package ly.img.android.pesdk.ui.panels;

import kotlin.jvm.functions.Function0;

import ly.img.android.pesdk.backend.model.state.OverlaySettings;

import wix.com.mediamanager.newupload.camera.TempMediaCapture;

public final class K implements Function0 {
    public final int a;

    public K(final int kind) {
        this.a = kind;
    }

    @Override
    public final Object invoke() {
        // Kind 0 yields the OverlaySettings class. Any other value, including a negative one,
        // returns whatever TempMediaCapture.picDeleteCallback() gives.
        switch (this.a) {
            case 0:
                return OverlaySettings.class;
            default:
                return TempMediaCapture.picDeleteCallback();
        }
    }
}
