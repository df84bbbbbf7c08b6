package wix.com.mediamanager.embeddedMediaPicker

import android.view.View
import androidx.activity.ComponentActivity
import com.facebook.react.bridge.JavaOnlyArray
import com.facebook.react.bridge.JavaOnlyMap
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.uimanager.ThemedReactContext
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class MediaPickerViewManagerTest {
    @Test
    fun embeddedPickerTakesItsPropsAndCommands() {
        val context = ReactApplicationContext(RuntimeEnvironment.getApplication())
        val activity = Robolectric.buildActivity(ComponentActivity::class.java).setup().get()
        context.onHostResume(activity)
        val manager = MediaPickerViewManager()
        val view = manager.createView(ThemedReactContext(context, activity))
        manager.updateProperties(view, JavaOnlyMap.of("mediaType", "Photos", "selectionMode", "single",
            "multiSelectLimit", 3, "visible", false))
        assertEquals(SelectionMode.SINGLE, view.selectionMode)
        assertEquals("Photos", view.mediaType)
        assertEquals(3, view.multiSelectLimit)
        assertEquals(View.GONE, view.getChildAt(0).visibility)

        // The URIs to show as selected wait for the picker to apply them.
        manager.receiveCommand(view, "restoreContent", JavaOnlyArray.of("content://media/external/images/media/7"))
        assertEquals(listOf("content://media/external/images/media/7"), view.selectedUrisToApplyFlow.value)
    }
}
