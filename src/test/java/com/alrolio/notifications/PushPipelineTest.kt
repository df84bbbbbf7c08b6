package com.alrolio.notifications

import android.app.NotificationManager
import android.content.Context
import android.content.pm.ActivityInfo
import android.os.Bundle
import com.alrolio.notifications.storage.db.WixNotificationsDB
import com.alrolio.notifications.storage.models.WixNotificationPayload
import com.alrolio.reactnativenotifications.RNNotificationsPackage
import com.alrolio.reactnativenotifications.core.notification.PushNotification
import com.facebook.react.bridge.ReactApplicationContext
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = PushTestApplication::class)
class PushPipelineTest {

    private val app: PushTestApplication = RuntimeEnvironment.getApplication() as PushTestApplication
    private val notificationManager = app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
    private val biServer = MockWebServer()

    @Before
    fun setUp() {
        biServer.start()
        repeat(8) { biServer.enqueue(MockResponse()) }
        System.setProperty(WixNotificationManager.BI_URL_PROPERTY, biServer.url("/bi").toString())
        // Taps open MainActivity from Android 12 on; the click intent's task stack needs it known.
        shadowOf(app.packageManager).addOrUpdateActivity(ActivityInfo().apply {
            packageName = app.packageName
            name = "com.alrolio.MainActivity"
        })
    }

    @After
    fun tearDown() {
        System.clearProperty(WixNotificationManager.BI_URL_PROPERTY)
        biServer.shutdown()
    }

    private fun pushBundle(id: String, groupKey: String = "orders", type: String = "normal", contentText: String = "New order $id") = Bundle().apply {
        putString("notificationId", id)
        putString("pingCorrelationId", "ping-$id")
        putString("channelId", "notificationchannelid_chat")
        putString("sound", "chat")
        putString("groupKey", groupKey)
        putString("groupName", "Orders")
        putString("contentTitle", "Store")
        putString("contentText", contentText)
        putString("deeplink", "app://orders/$id")
        putString("type", type)
        putLong("google.sent_time", 1_700_000_000_000L + id.hashCode())
    }

    private fun stored(id: String): WixNotificationPayload? =
        Executors.newSingleThreadExecutor().submit<WixNotificationPayload?> {
            WixNotificationsDB.create(app).wixNotificationsDAO().geNotificationById(id)
        }.get()

    private fun biEvent(): String {
        val request = biServer.takeRequest(10, TimeUnit.SECONDS)
        assertNotNull("no BI request", request)
        assertEquals("POST", request!!.method)
        return request.body.readUtf8()
    }

    @Test
    fun pushBundleIsPostedGroupedOnItsChannelStoredAndReported() {
        // The library hands the bundle to the application's notification, as the push service does.
        PushNotification.get(app, pushBundle("n1")).onReceived()

        val posted = shadowOf(notificationManager).allNotifications
        assertEquals(1, posted.size)
        assertEquals("notificationchannelid_chat_80720", posted[0].channelId)
        assertEquals("orders", posted[0].group)
        assertNotNull(notificationManager.getNotificationChannel("notificationchannelid_chat_80720"))
        assertEquals("New order n1", stored("n1")!!.contentText)
        val event = biEvent()
        assertTrue(event, event.contains("\"notification_received\"") && event.contains("\"n1\"") && event.contains("\"isShown\": true"))

        // A second one of the same group brings the group summary.
        PushNotification.get(app, pushBundle("n2")).onReceived()
        val group = shadowOf(notificationManager).allNotifications
        assertEquals(3, group.size)
        assertEquals(1, group.count { it.flags and android.app.Notification.FLAG_GROUP_SUMMARY != 0 })
        assertTrue(group.all { it.group == "orders" })
    }

    @Test
    fun silentOrInvalidPayloadPostsNothingButIsReported() {
        PushNotification.get(app, pushBundle("s1", type = "silent")).onReceived()
        assertTrue(biEvent().contains("\"Silent notification\""))

        PushNotification.get(app, pushBundle("i1", contentText = "")).onReceived()
        assertTrue(biEvent().contains("\"Invalid payload-missing mandatory fields\""))

        assertEquals(0, shadowOf(notificationManager).allNotifications.size)
        assertNull(stored("s1"))
        assertNull(stored("i1"))
    }

    @Test
    fun deleteIntentOfGroupCancelsThatGroup() {
        PushNotification.get(app, pushBundle("g1")).onReceived()
        PushNotification.get(app, pushBundle("g2")).onReceived()
        PushNotification.get(app, pushBundle("c1", groupKey = "chat")).onReceived()
        assertEquals(4, shadowOf(notificationManager).allNotifications.size)

        val summary = shadowOf(notificationManager).allNotifications.first { it.flags and android.app.Notification.FLAG_GROUP_SUMMARY != 0 }
        val deleteIntent = shadowOf(summary.deleteIntent).savedIntent
        NotificationBroadcastReceiver().onReceive(app, deleteIntent)

        val left = shadowOf(notificationManager).allNotifications
        assertEquals(listOf("chat"), left.map { it.group })
        assertNull(stored("g1"))
        assertNull(stored("g2"))
        assertNotNull(stored("c1"))
    }

    @Test
    fun packageModuleClearsDrawerAndStorageOnRequest() {
        val module = RNNotificationsPackage(app).createNativeModules(ReactApplicationContext(app)).single()
        assertEquals("RNBridgeModule", module.name)
        PushNotification.get(app, pushBundle("r1")).onReceived()
        assertNotNull(stored("r1"))

        (module as com.alrolio.reactnativenotifications.RNNotificationsModule).removeAllDeliveredNotifications()

        assertEquals(0, shadowOf(notificationManager).allNotifications.size)
        assertNull(stored("r1"))
    }
}
