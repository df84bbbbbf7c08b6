/*
 * Builds the line chart through its view manager with grid and data props, lays it out, and taps
 * it to check the events it sends to JS. Events are read from the context's recorded JS calls:
 * argument 0 is the view id, argument 1 the event name and argument 2 the payload map.
 */
package com.alrolio.overtime

import android.app.Activity
import android.os.SystemClock
import android.view.MotionEvent
import com.facebook.react.bridge.JavaOnlyArray
import com.facebook.react.bridge.JavaOnlyMap
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReadableMap
import com.facebook.react.uimanager.ThemedReactContext
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class LineChartViewTest {
    @Test
    fun layoutAndTouchAreReportedToJs() {
        val ctx = ReactApplicationContext(RuntimeEnvironment.getApplication())
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val manager = LineChartViewManager()
        // The themed context wraps the recording context, so the view's events end up in
        // ctx.jsCalls.
        val chart = manager.createView(ThemedReactContext(ctx, activity))
        chart.id = 9
        val point = { label: String, value: Double -> JavaOnlyMap.of("label", label, "value", value) }
        // The x axis shows the data labels, and the y axis uses currency format with the sign
        // before the value.
        manager.updateProperties(chart, JavaOnlyMap.of(
            "chartGridProps", JavaOnlyMap.of("feedbackVibration", false,
                "xAxis", JavaOnlyMap.of("valueFormat", "date"),
                "yAxis", JavaOnlyMap.of("valueFormat", "currency", "currency", JavaOnlyMap.of("sign", "$", "beforeValue", true))),
            "chartDataProps", JavaOnlyMap.of("data", JavaOnlyArray.of(point("Mon", 10.0), point("Tue", 30.0), point("Wed", 20.0)))))
        // The width of 440 is what the chartLayout event reports back.
        chart.layout(0, 0, 440, 300)

        val layout = ctx.jsCalls.last { it.args[1] == "chartLayout" }
        assertEquals(440.0, (layout.args[2] as ReadableMap).getDouble("width"), 0.01)
        // X value 1 is the second point, so its label is "Tue".
        assertEquals("Tue", chart.xAxis.getFormattedLabel(1f))
        // With the sign before the value, 30 formats as "$30".
        assertEquals("$30", chart.axisLeft.getFormattedLabel(30f))

        // Content spans x 40..430 for entries 0..2: x=235 is the middle entry.
        val now = SystemClock.uptimeMillis()
        chart.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 235f, 100f, 0))
        // Down and up at one point 50 ms apart make a tap, which starts a drag, selects a value
        // and ends the drag.
        chart.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 235f, 100f, 0))
        val names = ctx.jsCalls.map { it.args[1] }
        assertEquals(listOf("dragStarted", "valueSelection", "dragEnded"), names.takeLast(3))
        val selection = ctx.jsCalls.first { it.args[1] == "valueSelection" }
        assertEquals(1, (selection.args[2] as ReadableMap).getInt("index"))
        // Events are addressed to the view id set above.
        assertEquals(9, selection.args[0])
    }
}
