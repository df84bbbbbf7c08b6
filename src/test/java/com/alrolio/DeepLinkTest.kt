package com.alrolio

import android.app.Notification
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.util.Base64
import com.ixravex.IxraVexModule
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class DeepLinkTest {
    private var screen: ActivityController<MainActivity>? = null

    /** The screen goes away (the app is no longer in the foreground) and IxraVex forgets its auth launcher. */
    @After
    fun closeScreen() {
        screen?.pause()?.stop()?.destroy()
        IxraVexModule.authTabLauncher = null
    }

    /** Launches MainActivity with the intent and gives back every navigateTo link sent to JS. */
    private fun navigateToAfterLaunch(intent: Intent): List<Any?> {
        val app = RuntimeEnvironment.getApplication() as WixApplication
        screen = Robolectric.buildActivity(MainActivity::class.java, intent).setup()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        return app.reactHost.currentReactContext!!.jsCalls
            .filter { it.method == "emit" && it.args[0] == "navigateTo" }
            .map { it.args[1] }
    }

    @Test
    fun sharedImageBecomesSharingLink() {
        val links = navigateToAfterLaunch(Intent(Intent.ACTION_SEND).setType("image/png")
            .putExtra(Intent.EXTRA_STREAM, Uri.parse("content://media/external/images/media/7")))

        assertEquals(1, links.size)
        val link = links[0] as String
        assertEquals("core/sharing", link.substringBefore("?data="))
        val data = JSONObject(String(Base64.decode(link.substringAfter("?data="), Base64.NO_WRAP)))
        assertEquals("content://media/external/images/media/7", data.getString("uri"))
        assertEquals("image/png", data.getString("mimeType"))
        assertEquals("SHARE", data.getString("action"))
    }

    @Test
    fun notificationSettingsCategoryBecomesSettingsLink() {
        val links = navigateToAfterLaunch(Intent(Intent.ACTION_MAIN)
            .addCategory(Notification.INTENT_CATEGORY_NOTIFICATION_PREFERENCES))

        assertEquals(listOf("notification-settings"), links)
    }
}
