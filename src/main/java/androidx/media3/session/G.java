/*
 * Adapts one held object to two callback interfaces. invoke hands a player listener the n value of
 * the held Q2 state. a(Object) pushes per-tab options from the held bottom-tabs presenter onto a
 * BottomTabs view. It walks the presenter's child list in order and resolves each child's options
 * against presenter.d. It writes only values that differ from what the view already stores,
 * calling tabs.a() after each such write. Which fields are applied depends on presenter.i and on a
 * flag in the resolved options.
 */
package androidx.media3.session;

import android.graphics.Typeface;
import android.util.TypedValue;

import com.reactnativenavigation.views.bottomtabs.BottomTabs;
import com.reactnativenavigation.views.bottomtabs.CustomBottomTabItemView;

import java.util.ArrayList;
import java.util.List;

public final class G implements androidx.media3.common.util.r.a, com.reactnativenavigation.utils.h {
    /**
     * Holds either a Q2 state or a presenter, and each entry point casts it to the type it
     * expects, so an instance built with the wrong type fails with ClassCastException.
     */
    public final Object a;

    public G(Object obj) {
        this.a = obj;
    }

    @Override
    public final void invoke(Object obj) {
        ((androidx.media3.common.F.c) obj).h0(((Q2) this.a).n);
    }

    @Override
    public final void a(Object obj) {
        BottomTabs tabs = (BottomTabs) obj;
        com.reactnativenavigation.viewcontrollers.bottomtabs.d presenter =
                (com.reactnativenavigation.viewcontrollers.bottomtabs.d) this.a;
        List list = presenter.g;
        // The same index is used for the presenter's child list and for the view's per-tab lists.
        // The view lists must be in the same order and at least as long as the child list, or
        // get/set throws.
        for (int index = 0; index < list.size(); index++) {
            com.reactnativenavigation.options.d options =
                    ((com.reactnativenavigation.viewcontrollers.viewcontroller.m) list.get(index)).J(presenter.d).d_3;
            // When presenter.i is set and options.t.a_5.d() holds, only j and k are applied, with
            // k written as the badge of the custom item view (empty string when k has no value).
            // Otherwise the full style below is refreshed.
            if (presenter.i && options.t.a_5.d()) {
                if (options.j.d()) {
                    tabs.l(index, options.j.b());
                }
                if (options.k.d()) {
                    CustomBottomTabItemView itemView = tabs.u(index);
                    if (itemView != null) {
                        itemView.setBadge(options.k.c(""));
                    }
                }
            } else {
                Integer textColor = options.e.c(null);
                ArrayList<Integer> textColors = tabs.A;
                // Colors are compared through n.a before writing, so an unchanged value causes no
                // tabs.a() call. An unset option is stored as null.
                if (!com.aurelhubert.ahbottomnavigation.n.a(textColors.get(index), textColor)) {
                    textColors.set(index, textColor);
                    tabs.a();
                }
                Integer selectedTextColor = options.f.c(null);
                ArrayList<Integer> selectedTextColors = tabs.z;
                if (!com.aurelhubert.ahbottomnavigation.n.a(selectedTextColors.get(index), selectedTextColor)) {
                    selectedTextColors.set(index, selectedTextColor);
                    tabs.a();
                }
                Typeface typeface = options.s.a(presenter.b, presenter.c);
                ArrayList typefaces = tabs.t;
                // Typefaces are compared by reference, so a new but equal Typeface instance still
                // counts as a change and triggers tabs.a().
                if (typefaces.get(index) != typeface) {
                    typefaces.set(index, typeface);
                    tabs.a();
                }
                if (options.i.a()) {
                    tabs.h(index, options.i.c(null));
                }
                if (options.h.a()) {
                    tabs.i(index, options.h.c(null));
                }
                tabs.m(index, options.c.c(null));
                tabs.n(index, options.b.c(null));
                if (options.o.d()) {
                    // The option holds an integer size in sp, widened to float, so 12 becomes
                    // 12.0f before conversion.
                    float fontSize = options.o.b().intValue();
                    Float fontSizeValue = Float.valueOf(fontSize);
                    ArrayList<Float> fontSizes = tabs.I_2;
                    if (!com.aurelhubert.ahbottomnavigation.n.a(fontSizes.get(index), fontSizeValue)) {
                        // 2 is TypedValue.COMPLEX_UNIT_SP
                        fontSizes.set(index, Float.valueOf(TypedValue.applyDimension(2, fontSize, tabs.c.getDisplayMetrics())));
                        tabs.a();
                    }
                }
                if (options.p.d()) {
                    float selectedFontSize = options.p.b().intValue();
                    Float selectedFontSizeValue = Float.valueOf(selectedFontSize);
                    ArrayList<Float> selectedFontSizes = tabs.H;
                    if (!com.aurelhubert.ahbottomnavigation.n.a(selectedFontSizes.get(index), selectedFontSizeValue)) {
                        selectedFontSizes.set(index, Float.valueOf(TypedValue.applyDimension(2, selectedFontSize, tabs.c.getDisplayMetrics())));
                        tabs.a();
                    }
                }
                // j is applied in both branches; here it follows the color, font and typeface
                // updates.
                if (options.j.d()) {
                    tabs.l(index, options.j.b());
                }
                if (com.reactnativenavigation.viewcontrollers.bottomtabs.d.c(options)) {
                    presenter.b(index, options.n);
                }
                if (options.k.d()) {
                    presenter.a(index, options);
                }
            }
        }
    }
}
