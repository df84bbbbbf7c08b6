/*
 * Checks that the keyboard view made by the package turns an IME inset and a focus change into
 * events for JS. A pixel inset is dispatched to the view, and the test reads the recorded bridge
 * calls in two kinds. Device events, sent with emit, carry the keyboard height and the id of the
 * focused input. View events, sent with receiveEvent, are keyed by the view's id. Moving focus to
 * another input while the keyboard stays open must repeat the move and show events for that input.
 */
package com.rennevik

import android.app.Activity
import android.widget.EditText
import android.widget.FrameLayout
import androidx.core.graphics.Insets
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReadableMap
import com.facebook.react.uimanager.ThemedReactContext
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** The keyboard view made through KeyboardControllerPackage as EngineRN lists it. */
@RunWith(RobolectricTestRunner::class)
class KeyboardControllerViewTest {
    @Test
    fun keyboardInsetAndFocusChangeSendKeyboardEventsToJs() {
        val ctx = ReactApplicationContext(RuntimeEnvironment.getApplication())
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        ctx.onHostResume(activity)
        val manager = KeyboardControllerPackage().createViewManagers(ctx).single()
        val view = manager.createView(ThemedReactContext(ctx, activity)) as FrameLayout
        // This id is the target view that receiveEvent calls carry, checked as 7 below.
        view.id = 7
        val first = EditText(activity).apply { id = 11 }
        val second = EditText(activity).apply { id = 12 }
        view.addView(first)
        view.addView(second)
        activity.setContentView(view)
        first.requestFocus()

        // Insets are given in pixels and the height is reported in dp; at density 1.5, 300 dp is
        // 450 px and comes back as 300.0, with 0.5 of tolerance for the toInt truncation.
        val density = activity.resources.displayMetrics.density
        val insets = WindowInsetsCompat.Builder()
            .setInsets(WindowInsetsCompat.Type.ime(), Insets.of(0, 0, 0, (300 * density).toInt())).build()
        ViewCompat.dispatchApplyWindowInsets(view, insets)
        val shown = ctx.jsCalls.filter { it.method == "emit" }.map { it.args[0] as String to it.args[1] as ReadableMap }
        assertEquals(listOf("KeyboardController::keyboardWillShow", "KeyboardController::keyboardDidShow"),
            shown.map { it.first }.filter { it.startsWith("KeyboardController::keyboard") })
        assertEquals(300.0, shown.last().second.getDouble("height"), 0.5)
        // The target is the id of the input holding focus, here the first EditText.
        assertEquals(11, shown.last().second.getInt("target"))
        val moves = ctx.jsCalls.filter { it.method == "receiveEvent" }
        assertEquals(listOf(7 to "topKeyboardMoveStart", 7 to "topKeyboardMoveEnd"), moves.map { it.args[0] to it.args[1] })

        // Focus moves to another input while the keyboard stays open: the show events go again for it.
        val before = ctx.jsCalls.size
        second.requestFocus()
        val again = ctx.jsCalls.drop(before)
        assertEquals(listOf("topKeyboardMoveStart", "topKeyboardMoveEnd", "KeyboardController::keyboardWillShow",
            "KeyboardController::keyboardDidShow"), again.map { (if (it.method == "emit") it.args[0] else it.args[1]) as String })
        assertEquals(12, (again.last().args[1] as ReadableMap).getInt("target"))
    }
}
