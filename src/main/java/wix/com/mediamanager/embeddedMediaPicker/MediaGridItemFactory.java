/*
 * Function1 that passes its Integer argument and the captured container to
 * SafGridAdapter.dpToPixels and returns the result.
 */
package wix.com.mediamanager.embeddedMediaPicker;

import android.view.ViewGroup;

import kotlin.jvm.functions.Function1;

public final class MediaGridItemFactory implements Function1 {
    public final ViewGroup container;

    public MediaGridItemFactory(ViewGroup viewGroup) {
        this.container = viewGroup;
    }

    @Override // kotlin.jvm.functions.Function1
    public final Object invoke(Object obj) {
        // A non-Integer argument throws ClassCastException, and null throws NullPointerException
        // on unboxing.
        return SafMediaGridView.SafGridAdapter.dpToPixels(this.container, ((Integer) obj).intValue());
    }
}
