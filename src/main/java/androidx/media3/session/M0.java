/*
 * Returns a TextView's current text color for the reflow callback. For a live session it only
 * asserts the call is on the controller's looper and that rVar.d_3 is non-null; otherwise it does
 * nothing.
 */
package androidx.media3.session;

import android.os.Looper;
import android.widget.TextView;

import com.shazam.android.widget.text.reflow.TextColorGetter;

public final class M0 implements O0.a, TextColorGetter {
    @Override
    public int a(TextView textView) {
        return textView.getCurrentTextColor();
    }

    @Override
    public void b(E0 session) {
        if (!session.m()) {
            return;
        }
        r rVar = session.i();
        rVar.getClass();
        androidx.media3.common.util.a.f(Looper.myLooper() == rVar.e.getLooper());
        rVar.d_3.getClass();
    }
}
