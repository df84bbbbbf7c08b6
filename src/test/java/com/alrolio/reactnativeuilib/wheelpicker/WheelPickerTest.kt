/*
 * Checks that a value change on the wheel picker is sent to JS as a "topChange" event on the
 * picker's view id, with the item index in the payload.
 */
package com.alrolio.reactnativeuilib.wheelpicker

import android.app.Activity
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReadableMap
import com.facebook.react.uimanager.ThemedReactContext
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class WheelPickerTest {
    @Test
    fun scrollingToAValueSendsTopChangeWithTheIndex() {
        val ctx = ReactApplicationContext(RuntimeEnvironment.getApplication())
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val picker = WheelPicker(ThemedReactContext(ctx, activity))
        picker.id = 7
        picker.minValue = 0
        picker.maxValue = 4
        // Calls the picker's own value-change listener through its shadow, as a scroll from 0 to 3
        // would.
        shadowOf(picker).onValueChangeListener.onValueChange(picker, 0, 3)
        // single() also checks that the change produced exactly one JS call.
        val call = ctx.jsCalls.single()
        assertEquals("receiveEvent", call.method)
        assertEquals(7, call.args[0])
        assertEquals("topChange", call.args[1])
        assertEquals(3, (call.args[2] as ReadableMap).getInt("itemIndex"))
    }
}
