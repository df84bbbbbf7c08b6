/*
 * A NumberPicker, built on a context wrapped with a text-colour theme, that sends every value
 * change to React Native JavaScript as a "topChange" event whose "itemIndex" holds the new value.
 */
package com.alrolio.reactnativeuilib.wheelpicker;

import android.content.Context;
import android.view.ContextThemeWrapper;
import android.widget.NumberPicker;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.uimanager.events.RCTEventEmitter;
import com.alrolio.reactnativeuilib.R;

public class WheelPicker extends NumberPicker {

    public WheelPicker(final Context context) {
        super(new ContextThemeWrapper(context, R.style.NumberPickerTextColorStyle));

        // Blocking descendant focus keeps the picker's inner text field from taking focus, so
        // values change only by scrolling.
        setDescendantFocusability(FOCUS_BLOCK_DESCENDANTS);
        setOnValueChangedListener(new OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker numberPicker, int i1, int selectedIndex) {
                // The event goes to this view's id, which React uses to find the matching
                // JavaScript component.
                WritableMap event = Arguments.createMap();
                event.putInt("itemIndex", selectedIndex);
                ((ReactContext)context).getJSModule(RCTEventEmitter.class).receiveEvent(getId(), "topChange", event);
            }
        });
    }
}
