/*
 * No-argument function whose result is fixed by the kind given at construction.
 */
package ly.img.android.pesdk.ui.panels;

import kotlin.jvm.functions.Function0;

import ly.img.android.pesdk.backend.model.state.BrushSettings;

import wix.com.mediamanager.wixmedia.views.MorphingCircleView;

public final class M implements Function0 {
    public final int a;

    public M(final int kind) {
        this.a = kind;
    }

    @Override
    public final Object invoke() {
        // Kind 0 yields the BrushSettings class. Any other value, including a negative one,
        // returns whatever MorphingCircleView.emptyFinishCallback() gives.
        switch (this.a) {
            case 0:
                return BrushSettings.class;
            default:
                return MorphingCircleView.emptyFinishCallback();
        }
    }
}
