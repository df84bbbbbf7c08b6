/*
 * Panel for typing the text and picking the colour of a text-design layer. onAttached binds the
 * views, seeds the editor from the selected text-design layer or from leftover text, preselects
 * the colour and starts listening for layout changes. onGlobalLayout then keeps the action bar,
 * colour list and content inside the visible screen area, for example while the keyboard is open,
 * and fits the editor's line count to it. onBeforeDetach animates the panel out, hides the
 * keyboard and stores the colour, and unless the exit is fast it creates, updates or removes the
 * layer. onDetached then keeps uncommitted text, relying on the textCommitted flag that
 * onBeforeDetach must set first.
 */
package ly.img.android.pesdk.ui.panels;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.InputFilter;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.alrolio.android.R;

import ly.img.android.pesdk.backend.model.chunk.RectRecycler;
import ly.img.android.pesdk.backend.model.state.AbsLayerSettings;
import ly.img.android.pesdk.backend.model.state.AssetConfig;
import ly.img.android.pesdk.backend.model.state.CanvasSettings;
import ly.img.android.pesdk.backend.model.state.LayerListSettings;
import ly.img.android.pesdk.backend.model.state.layer.TextDesignLayerSettings;
import ly.img.android.pesdk.backend.model.state.manager.StateHandler;
import ly.img.android.pesdk.backend.text_design.layout.TextDesign;
import ly.img.android.pesdk.ui.adapter.AdapterEntity;
import ly.img.android.pesdk.ui.adapter.DataSourceListAdapter;
import ly.img.android.pesdk.ui.model.state.UiConfigTextDesign;
import ly.img.android.pesdk.ui.model.state.UiStateMenu;
import ly.img.android.pesdk.ui.model.state.UiStateTextDesign;

public class LegacyTextDesignToolPanel extends AbstractToolPanel implements ViewTreeObserver.OnGlobalLayoutListener,
        TextView.OnEditorActionListener {

    /**
     * Source of the colour list shown in the panel.
     */
    public final UiConfigTextDesign a;
    /**
     * Layer list that the committed text is added to, selected in or removed from.
     */
    public final LayerListSettings g;

    /**
     * Editor action bar. It is looked up from the root view because it lies outside the panel, and
     * onGlobalLayout may lift it.
     */
    public View h = null;
    public View i = null;
    /**
     * Colour currently chosen. It is seeded in onAttached, changed by list clicks and written to
     * the layer and to UiStateTextDesign on detach.
     */
    public int l = 0;

    /**
     * Text typed before the last detach that did not commit it; when not empty it replaces the
     * layer text on the next attach.
     */
    public String m = "";

    /**
     * Set in onBeforeDetach to true for a normal exit and false for a fast one. onDetached reads
     * it to decide whether the typed text is kept in m.
     */
    private boolean textCommitted = false;

    public EditText d;
    /**
     * Layer being edited. It is set in onAttached only when the selected layer is a text-design
     * layer. When it is null, committing creates a new layer.
     */
    public TextDesignLayerSettings b;

    /**
     * Panel view. g and onGlobalLayout do nothing while it is null.
     */
    public View f;
    public View c_3;
    public DataSourceListAdapter k;
    /**
     * Used only to measure font metrics for the line-count calculation in onGlobalLayout.
     */
    public ly.img.android.pesdk.backend.text.TextRenderer e_3;
    public RecyclerView j;

    @Keep
    public LegacyTextDesignToolPanel(@NonNull StateHandler stateHandler) {
        super(stateHandler);
        a = stateHandler.getStateModel(UiConfigTextDesign.class);
        g = stateHandler.getStateModel(LayerListSettings.class);
    }

    @NonNull
    @Override
    public final Animator createShowAnimator(@NonNull final View rootView) {
        AnimatorSet set = new AnimatorSet();

        // Fades c_3 in while sliding it up from one full height below its place to 0, so c_3 must
        // already be bound by onAttached.
        set.playTogether(
                ObjectAnimator.ofFloat(this.c_3, "alpha", 0f, 1f),
                ObjectAnimator.ofFloat(this.c_3, "translationY", this.c_3.getHeight(), 0)
        );
        set.addListener(new ly.img.android.pesdk.utils.LayerTypeRestorer(this.c_3));
        set.setDuration(300L);
        // Shows the keyboard when the animation ends normally. A cancel sets the flag first, and
        // Android still calls onAnimationEnd afterwards, so a cancelled show hides the keyboard
        // instead.
        final Animator.AnimatorListener keyboardHandleListener = new Animator.AnimatorListener() {

            public boolean a = false;

            @Override
            public void onAnimationEnd(final Animator animator) {
                h(!a);
            }

            @Override
            public void onAnimationRepeat(final Animator animator) {
            }

            @Override
            public void onAnimationStart(final Animator animator) {
            }

            @Override
            public void onAnimationCancel(final Animator animator) {
                a = true;
            }
        };
        set.addListener(keyboardHandleListener);
        return set;
    }

    @NonNull
    @Override
    public final Animator createExitAnimator(@NonNull final View rootView) {
        AnimatorSet set = new AnimatorSet();

        // Slides the given root view down by its own height while fading it out over 300 ms.
        set.playTogether(
                ObjectAnimator.ofFloat(rootView, "alpha", 1f, 0f),
                ObjectAnimator.ofFloat(rootView, "translationY", 0, rootView.getHeight())
        );
        set.addListener(new ly.img.android.pesdk.utils.LayerTypeRestorer(rootView));
        set.setDuration(300L);
        return set;
    }

    /**
     * Turns layout tracking on or off. Removing the listener first means repeated calls to enable
     * never register it twice.
     */
    public final void g(boolean enable) {
        if (f != null) {
            f.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            if(enable) {
                f.getViewTreeObserver().addOnGlobalLayoutListener(this);
            }else {
                // Once tracking stops, the lifts applied by onGlobalLayout are undone. d is set
                // together with f in onAttached, so it is non-null here.
                d.setTranslationY(0);

                if (h != null) {
                    h.setTranslationY(0);
                }
            }
        }
    }

    @Override
    public final int getLayoutResource() {
        return R.layout.imgly_panel_tool_text_design;
    }

    /**
     * Shows or hides the soft keyboard for the editor, and does nothing before the editor is
     * bound.
     */
    public final void h(boolean visible) {
        if (d != null) {
            InputMethodManager imm =
                    (InputMethodManager) ly.img.android.SdkUtils.getAppContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            if (visible) {
                // The view gets focus first because the input method only shows for a focused
                // view.
                d.requestFocusFromTouch();
                imm.showSoftInput(d, InputMethodManager.SHOW_IMPLICIT);
            } else {
                imm.hideSoftInputFromWindow(d.getWindowToken(), 0);
            }
        }
    }

    @Override
    public final void onAttached(Context context, @NonNull View panelView) {
        super.onAttached(context, panelView);

        // Stored before g(true) below, because g does nothing while f is null.
        this.f = panelView;

        h = panelView.getRootView().findViewById(R.id.imglyActionBar);
        d = (EditText) panelView.findViewById(R.id.textInputField);
        c_3 = panelView.findViewById(R.id.rootView);
        j = (RecyclerView) panelView.findViewById(R.id.rv_text_colors);
        i = panelView.findViewById(R.id.contentView);

        // Five lines is only a starting size. onGlobalLayout later sets the minimum and maximum
        // line counts to fit the visible area.
        d.setSingleLine(false);
        d.setLines(5);

        d.setFilters(new InputFilter[]{new ly.img.android.pesdk.backend.text.b()});

        String text = "";
        // Editing an existing text-design layer takes its text and colour. Otherwise the editor
        // starts empty with the last colour saved in UiStateTextDesign.
        AbsLayerSettings selectedLayer = g.selectedLayer;
        if (selectedLayer instanceof TextDesignLayerSettings) {
            b = (TextDesignLayerSettings) selectedLayer;
            // text property of the selected layer
            text = b.getText();
            l = b.getColor();
        } else {
            final UiStateTextDesign uiStateTextDesign = getStateHandler().getStateModel(UiStateTextDesign.class);
            l = uiStateTextDesign.getTextColor();
        }
        // Text left over from an uncommitted exit wins over the layer's text, so nothing typed is
        // lost when the panel reopens.
        if (!m.isEmpty()) {
            text = m;
        }

        d.setText(text);
        // Puts the cursor after the last character.
        d.setSelection(d.getText().length());

        g(true);

        // The renderer's paint copies the editor's typeface and size, so the line height measured
        // in onGlobalLayout matches the editor's lines.
        e_3 = new ly.img.android.pesdk.backend.text.TextRenderer();
        Paint paint = e_3.getTextPaint();

        paint.setTypeface(d.getTypeface());
        paint.setTextSize(d.getTextSize());

        k = new DataSourceListAdapter();

        k.setData(a.getColorListValue());

        // Every entry is cast to ColorItem2, so the list must hold only colour items. The first
        // entry whose colour equals l is selected and scrolled to. With no match, nothing is
        // preselected.
        for (ly.img.android.pesdk.ui.panels.item.AbstractItem color : a.getColorListValue()) {
            if (((ly.img.android.pesdk.ui.panels.item.ColorItem2) color).getColorConfig().getColor() == l) {
                k.setSelection(color);
                j.scrollToPosition(k.getDataSource().indexOf(color));
                break;
            }
        }

        j.setAdapter(k);

        k.setOnItemClickListener(new DataSourceListAdapter.ItemClickListener<AdapterEntity>() {
            @Override
            public void onItemClick(AdapterEntity entity) {
                // The picked colour is kept and given to the layer when the text is committed.
                l = ((ly.img.android.pesdk.ui.panels.item.ColorItem2) entity).getColorConfig().getColor();
                k.setSelection(entity);
            }
        });
    }

    @Override
    public final int onBeforeDetach(@NonNull View displayedView, boolean fast) {
        super.onBeforeDetach(displayedView, fast);
        // A fast exit counts as a discard: the layer is deselected and no text is written.
        textCommitted = !fast;
        LayerListSettings layerList = this.g;

        if (fast) {
            layerList.setSelectedLayer(null);
        }

        if (c_3 != null) {
            AnimatorSet set = new AnimatorSet();

            // Slides the content from where it is now down by its measured height, over the same
            // 300 ms as the other animations.
            set.playTogether(
                    ObjectAnimator.ofFloat(c_3, "translationY", c_3.getTranslationY(), c_3
                            .getMeasuredHeight())
            );
            set.addListener(new ly.img.android.pesdk.utils.LayerTypeRestorer(displayedView));
            set.setDuration(300L);
            set.start();
        }

        g(false);
        h(false);

        UiStateTextDesign uiStateTextDesign = getStateHandler().getStateModel(UiStateTextDesign.class);
        // Saved even on a fast exit, so the next new text starts with the last colour picked.
        uiStateTextDesign.setTextColor(l);

        if (!fast && d != null) {
            // Trimmed before checking, so text of spaces only counts as empty. For example, "  hi
            // " is stored as "hi".
            String text = d.getText().toString().trim();

            int color = l;

            if (!text.trim().isEmpty()) {
                if (b == null) {
                    // A new layer gets the design chosen in UiStateTextDesign, looked up by id in
                    // AssetConfig.
                    TextDesignLayerSettings settings = new TextDesignLayerSettings(
                            getStateHandler().getStateModel(AssetConfig.class).getAssetById(TextDesign.class,
                                    uiStateTextDesign.getTextDesignId()));
                    settings.setText(text);
                    settings.setColor(color);


                    // With auto-selection the new layer is selected. Otherwise it is only added
                    // and the end state is saved.
                    if (getStateHandler().getStateModel(CanvasSettings.class).getAutoSelectSprites()) {
                        layerList.addLayer(settings);
                        layerList.setSelectedLayer(settings);
                    } else {
                        layerList.addLayer(settings);
                        saveEndState();
                    }
                } else {
                    b.setText(text);
                    b.setColor(color);
                    layerList.setSelectedLayer(b);
                }
            } else if (b != null) {
                layerList.removeLayer(b);
            }
        }

        // Same value as the 300 ms duration of the detach animation.
        return 300;
    }

    @Override
    public final void onDetached() {

        // Keeps the raw, untrimmed text only when the exit did not commit. After a commit it is
        // cleared so the next attach uses the layer's text.
        m = d != null ? (textCommitted ? "" : d.getText().toString()) : null;
        final View panelView = this.f;
        final View rootView = panelView != null ? panelView.getRootView() : null;
        final View actionBar = rootView != null ? rootView.findViewById(R.id.imglyActionBar) : null;
        if (actionBar != null) {
            // Undoes any lift left on the action bar, looking it up again from the root view.
            actionBar.setTranslationY(0);
        }
    }

    @Override
    public final boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Any editor action leaves the tool with leaveTool(false) and is reported as handled.
        getStateHandler().getStateModel(UiStateMenu.class).leaveTool(false);

        return true;
    }

    @Override
    public final void onGlobalLayout() {
        if (f == null) {
            return;
        }
        View decorView = f.getRootView();

        // Visible part of the screen, which shrinks while the keyboard is shown. It is a pooled
        // Rect, handed back at the end.
        Rect bounds = ly.img.android.pesdk.ui.utils.ViewUtils.getVisibleScreenRect(decorView);
        int[] l = new int[2];
        f.getLocationOnScreen(l);

        if (l[1] < bounds.top) {
            l[1] += bounds.top;
        }

        if (d != null && h != null) {
            View contentView = this.i;

            if(contentView != null) {
                // The content takes the visible height minus the action bar. For example, with a
                // visible height of 1200 and a bar of 150, the content gets 1050.
                contentView.getLayoutParams().height = bounds.height() - h.getHeight();
                contentView.invalidate();

                // If the bar's bottom falls below the visible bottom, it is lifted by the
                // overflow. A bar spanning 1800 to 1950 against a visible bottom of 1300 gets a
                // translation of -650. A bar that fits gets 0.
                float actionBarTop = ly.img.android.pesdk.ui.utils.ViewUtils.getViewScreenTop(h);
                float actionBarBottom = actionBarTop + h.getHeight();
                float overflow = actionBarBottom - bounds.bottom;

                h.setTranslationY(-Math.max(0, overflow));
                ly.img.android.pesdk.utils.X.a(
                        bounds,
                        actionBarTop + h.getTranslationY(),
                        actionBarBottom + h.getTranslationY()
                );

                // The colour list is lifted the same way.
                float colorListTop = ly.img.android.pesdk.ui.utils.ViewUtils.getViewScreenTop(j);
                float colorListBottom = colorListTop + j.getHeight();
                float colorListOverflow = colorListBottom - bounds.bottom;


                j.setTranslationY(-Math.max(0, colorListOverflow));
                ly.img.android.pesdk.utils.X.a(
                        bounds,
                        colorListTop + j.getTranslationY(),
                        colorListBottom + j.getTranslationY()
                );

                float rootTop = ly.img.android.pesdk.ui.utils.ViewUtils.getViewScreenTop(contentView);
                // Uses the bar's top as measured before its lift. When that is above the middle of
                // the visible area, the content is pushed down to start below the bar's bottom,
                // and never moved up.
                float barDistance = actionBarTop - bounds.centerY();
                boolean barNearOrAboveTheMiddle = barDistance < 0;
                if (barNearOrAboveTheMiddle) {
                    float translationY = Math.max(0, actionBarBottom - rootTop);
                    contentView.setTranslationY(translationY);
                }

                // Lines that fit are the visible height minus the bar, divided by one line's
                // height. Because the ascent is negative, bottom minus ascent is the full line
                // height. For example, 1050 / 60 = 17.5 gives 17 lines, and the result is never
                // below 1.
                float visibleActionBarSpace = bounds.height() - h.getHeight();
                ly.img.android.pesdk.backend.text.TextRenderer textMeasurer = this.e_3;
                // font metrics are computed once and cached on the measurer
                Paint.FontMetrics fontMetrics = textMeasurer.getFontMetrics();
                if (fontMetrics == null) {
                    fontMetrics = textMeasurer.getTextPaint().getFontMetrics();
                    textMeasurer.setFontMetrics(fontMetrics);
                }
                int currentMaxLines = Math.max(1, (int) (visibleActionBarSpace / (fontMetrics.bottom - fontMetrics.ascent)));

                // Setting lines triggers another layout pass, so skipping the call when the count
                // is unchanged stops onGlobalLayout from looping.
                if (currentMaxLines != d.getMaxLines()) {
                    d.setMinLines(currentMaxLines);
                    d.setMaxLines(currentMaxLines);
                }
            }
        }
        // The Rect goes back to the pool and must not be used after this.
        RectRecycler.recycle(bounds);
    }
}
