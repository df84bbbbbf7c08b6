/*
 * Robolectric tests that ask the permission module for answers through JsPromise.resolvedBy.
 * Between asks they change the SDK level, the current activity, the granted permissions and the
 * rationale flag. The picker strategy moves with these inputs. With no activity it is
 * NATIVE_FALLBACK. With an activity but no grant it is REQUEST_PERMISSION_THEN_CUSTOM. With the
 * grant it is CUSTOM.
 */
package wix.com.mediamanager.newupload

import android.Manifest
import android.app.Activity
import android.os.Build
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReadableMap
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.util.ReflectionHelpers
import wix.com.mediamanager.JsPromise

@RunWith(RobolectricTestRunner::class)
class RNPermissionCheckerModuleTest {
    private val app = RuntimeEnvironment.getApplication()
    private val context = ReactApplicationContext(app)
    private val module = RNPermissionCheckerModule(context)

    @After
    fun restoreSdk() = ReflectionHelpers.setStaticField(Build.VERSION::class.java, "SDK_INT", 35)

    /**
     * Resolves getPickerStrategy and reads the answer as a map of strategy and permission.
     */
    private fun strategy() = JsPromise().resolvedBy { module.getPickerStrategy(it) } as ReadableMap

    @Test
    fun mediaPermissionAndPickerStrategyFollowTheSdkLevelAndTheGrant() {
        assertEquals(Manifest.permission.READ_MEDIA_IMAGES, JsPromise().resolvedBy { module.getMediaPermissionForCurrentAndroid(it) })
        // Declared but not granted: with no screen to ask from, the native picker is the fallback.
        assertEquals("NATIVE_FALLBACK", strategy().getString("strategy"))
        // A resumed activity means there is a screen to ask from, so the strategy turns to
        // requesting.
        context.onHostResume(Robolectric.buildActivity(Activity::class.java).setup().get())
        assertEquals("REQUEST_PERMISSION_THEN_CUSTOM", strategy().getString("strategy"))
        // Once the shadow app holds the grant, the custom picker is used without asking.
        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES)
        assertEquals("CUSTOM", strategy().getString("strategy"))

        // 32 is below the level where READ_MEDIA_IMAGES is expected, so the older storage
        // permission is named instead.
        ReflectionHelpers.setStaticField(Build.VERSION::class.java, "SDK_INT", 32)
        assertEquals(Manifest.permission.READ_EXTERNAL_STORAGE, JsPromise().resolvedBy { module.getMediaPermissionForCurrentAndroid(it) })
        assertEquals(Manifest.permission.READ_EXTERNAL_STORAGE, strategy().getString("permission"))
    }

    @Test
    fun aPermissionDeniedOnceIsStillRequested() {
        context.onHostResume(Robolectric.buildActivity(Activity::class.java).setup().get())
        // Denied once: the system shows a rationale and still asks the user again.
        shadowOf(app.packageManager).setShouldShowRequestPermissionRationale(Manifest.permission.READ_MEDIA_IMAGES, true)
        assertEquals("REQUEST_PERMISSION_THEN_CUSTOM", strategy().getString("strategy"))
        val status = JsPromise().resolvedBy { module.getPermissionStatus(Manifest.permission.READ_MEDIA_IMAGES, it) } as ReadableMap
        assertTrue(status.getBoolean("canRequestAgain"))
    }

    @Test
    fun anUndeclaredPermissionIsNeverGranted() {
        // The shadow grant alone is not enough: since SEND_SMS is not declared, the status reports
        // it as not granted.
        shadowOf(app).grantPermissions(Manifest.permission.SEND_SMS)
        assertEquals(false, JsPromise().resolvedBy { module.isPermissionDeclaredInManifest(Manifest.permission.SEND_SMS, it) })
        val status = JsPromise().resolvedBy { module.getPermissionStatus(Manifest.permission.SEND_SMS, it) } as ReadableMap
        assertFalse(status.getBoolean("isGranted"))
        // CAMERA is expected to be declared in the test manifest.
        assertTrue((JsPromise().resolvedBy { module.getPermissionStatus(Manifest.permission.CAMERA, it) } as ReadableMap).getBoolean("isDeclared"))
    }
}
