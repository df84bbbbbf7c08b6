/*
 * Works in two roles. As a view callback, it takes the d value from the entry that g(7) returns on
 * the incoming insets and stores it in the EditorRootView's field a. As a listener callback, it
 * forwards the stored event value to s.
 */
package androidx.media3.exoplayer.analytics;

import android.view.View;

import androidx.core.view.C0;
import androidx.core.view.z;

import ly.img.android.pesdk.ui.widgets.EditorRootView;

public final class X implements androidx.media3.common.util.r.a, z {
    public final Object a;

    public X(Object obj) {
        this.a = obj;
    }

    @Override // androidx.core.view.z
    public C0 c(View view, C0 insets) {
        // Value unused; only reads EditorRootView.c.
        int i = EditorRootView.c;

        ((EditorRootView) this.a).a = insets.a_5.g(7).d;

        // The caller gets the constant C0.b_3, not the insets that were passed in.
        return C0.b_3;
    }

    @Override // androidx.media3.common.util.r.a
    public void invoke(Object obj) {
        ((b) obj).s((b.a) this.a);
    }
}
