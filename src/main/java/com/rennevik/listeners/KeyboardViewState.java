/*
 * Tracks which EditText holds focus under the keyboard view and attaches one TextWatcher to it.
 * After each text edit, it reads the selection offsets and caret points in dp and passes them to
 * the invoker. Focus changes move the watcher from the old input to the new one.
 */
package com.rennevik.listeners;

import android.text.Editable;
import android.text.Layout;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.EditText;

import androidx.annotation.Nullable;

import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.UIManagerHelper;

/**
 * The focused input of the keyboard view; its selection changes go to the view as events.
 */
public final class KeyboardViewState implements ViewTreeObserver.OnGlobalFocusChangeListener {
    public final ThemedReactContext context;
    public final View view;
    /**
     * Not final: refresh re-reads it from the view's own context.
     */
    public int surfaceId;
    @Nullable
    public View focusedView;
    private final KeyboardTransitionInvoker onSelectionChange = new KeyboardTransitionInvoker(this);
    /**
     * Selection is sent only after a text edit; moving the caret without editing sends nothing
     * from this class.
     */
    private final TextWatcher watcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            sendSelection();
        }
    };

    public KeyboardViewState(ThemedReactContext context, View view) {
        this.context = context;
        this.view = view;
        this.surfaceId = UIManagerHelper.getSurfaceId(context);
    }

    public void refresh() {
        surfaceId = UIManagerHelper.getSurfaceId(view.getContext());
    }

    @Override
    public void onGlobalFocusChanged(View oldFocus, View newFocus) {
        // The watcher moves from the old input to the new one, so at most one input holds it.
        // Focus on anything other than an EditText leaves no input watched and focusedView null.
        if (focusedView instanceof EditText) {
            ((EditText) focusedView).removeTextChangedListener(watcher);
        }
        focusedView = newFocus instanceof EditText ? newFocus : null;
        if (focusedView != null) {
            ((EditText) focusedView).addTextChangedListener(watcher);
        }
    }

    private void sendSelection() {
        // The cast holds because the watcher is attached only while focusedView is an EditText.
        EditText input = (EditText) focusedView;
        int start = input.getSelectionStart();
        int end = input.getSelectionEnd();
        // getLayout is null before the input's first layout; the coordinates then stay 0, while
        // the offsets are still sent.
        Layout layout = input.getLayout();
        float density = input.getResources().getDisplayMetrics().density;
        double startX = 0, startY = 0, endX = 0, endY = 0;
        if (layout != null) {
            // x is the caret's horizontal place at the offset and y is the bottom of its line,
            // both in dp. At density 2, a caret at 40 px on a line ending at 60 px gives (20, 30).
            startX = layout.getPrimaryHorizontal(start) / density;
            startY = layout.getLineBottom(layout.getLineForOffset(start)) / density;
            endX = layout.getPrimaryHorizontal(end) / density;
            endY = layout.getLineBottom(layout.getLineForOffset(end)) / density;
        }
        // Arguments go in this order: the start and end offsets, then the start point, then the
        // end point.
        onSelectionChange.invoke(start, end, startX, startY, endX, endY);
    }
}
