/*
 * No-argument function that returns the FocusSettings class object each time it is invoked.
 */
package ly.img.android.pesdk.ui.panels;

import kotlin.jvm.functions.Function0;

import ly.img.android.pesdk.backend.model.state.FocusSettings;

public final class J implements Function0 {
    @Override
    public final Object invoke() {
        return FocusSettings.class;
    }
}
