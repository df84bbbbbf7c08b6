/*
 * Feeds push messages through the app's listener service and checks what each one leaves behind:
 * posted notifications and their groups, rows in the notifications database, and BI events posted
 * to a mock server. Tap and delete intents taken from posted notifications are run again by hand
 * to cover dismissal, opening and module clean-up. Every test starts from the PushTestApplication
 * set up by the Robolectric config, and BI events are read back in the order they were sent.
 */
package com.alrolio.notifications

import android.app.NotificationManager
import android.content.Context
import android.content.pm.ActivityInfo
import android.os.Bundle
import com.alrolio.notifications.storage.db.WixNotificationsDB
import com.alrolio.notifications.storage.models.WixNotificationPayload
import com.alrolio.reactnativenotifications.RNNotificationsPackage
import com.alrolio.reactnativenotifications.core.InitialNotificationHolder
import com.alrolio.reactnativenotifications.fcm.FcmInstanceIdListenerService
import com.google.firebase.messaging.RemoteMessage
import org.robolectric.Robolectric
import com.facebook.react.bridge.ReactApplicationContext
import java.time.Duration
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
import org.robolectric.shadows.ShadowSystemClock
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = PushTestApplication::class)
class PushPipelineTest {

    /**
     * The cast holds only because the class's Config names PushTestApplication as the application.
     */
    private val app: PushTestApplication = RuntimeEnvironment.getApplication() as PushTestApplication
    private val notificationManager = app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
    private val biServer = MockWebServer()

    @Before
    fun setUp() {
        biServer.start()
        // Each empty response answers one BI post; eight covers the most any single test sends.
        repeat(8) { biServer.enqueue(MockResponse()) }
        // Routes every BI post to the mock server; tearDown clears the property so no later test
        // inherits it.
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

    /**
     * With the defaults the payload is complete and of the normal type, so it is posted in the
     * "orders" group; the sent time differs with the id's hash code.
     */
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

    /** The push service hands the message to the app's listener service. */
    private fun receive(bundle: Bundle) =
        Robolectric.setupService(FcmInstanceIdListenerService::class.java).onMessageReceived(RemoteMessage(bundle))

    /**
     * The query runs on its own thread and get() blocks until it returns; a missing row gives
     * null.
     */
    private fun stored(id: String): WixNotificationPayload? =
        Executors.newSingleThreadExecutor().submit<WixNotificationPayload?> {
            WixNotificationsDB.create(app).wixNotificationsDAO().geNotificationById(id)
        }.get()

    /**
     * Takes the next BI request in arrival order and fails the test if none comes within ten
     * seconds.
     */
    private fun biEvent(): String {
        val request = biServer.takeRequest(10, TimeUnit.SECONDS)
        assertNotNull("no BI request", request)
        assertEquals("POST", request!!.method)
        return request.body.readUtf8()
    }

    @Test
    fun pushBundleIsPostedGroupedOnItsChannelStoredAndReported() {
        receive(pushBundle("n1"))

        val posted = shadowOf(notificationManager).allNotifications
        assertEquals(1, posted.size)
        // The notification is posted on a channel id that differs from the bundle's channelId, and
        // the test fixes that exact id.
        assertEquals("notificationchannelid_chat_80720", posted[0].channelId)
        assertEquals("orders", posted[0].group)
        assertNotNull(notificationManager.getNotificationChannel("notificationchannelid_chat_80720"))
        assertEquals("New order n1", stored("n1")!!.contentText)
        val event = biEvent()
        // The body is matched as text, so the spacing after the colon is part of what is checked.
        assertTrue(event, event.contains("\"notification_received\"") && event.contains("\"n1\"") && event.contains("\"isShown\": true"))

        // A second one of the same group brings the group summary.
        receive(pushBundle("n2"))
        val group = shadowOf(notificationManager).allNotifications
        // Two notifications plus the one group summary.
        assertEquals(3, group.size)
        assertEquals(1, group.count { it.flags and android.app.Notification.FLAG_GROUP_SUMMARY != 0 })
        assertTrue(group.all { it.group == "orders" })
    }

    @Test
    fun silentOrInvalidPayloadPostsNothingButIsReported() {
        // A silent push is only reported, under that reason text.
        receive(pushBundle("s1", type = "silent"))
        assertTrue(biEvent().contains("\"Silent notification\""))

        // An empty contentText makes the payload invalid.
        receive(pushBundle("i1", contentText = ""))
        assertTrue(biEvent().contains("\"Invalid payload-missing mandatory fields\""))

        assertEquals(0, shadowOf(notificationManager).allNotifications.size)
        assertNull(stored("s1"))
        assertNull(stored("i1"))
    }

    @Test
    fun deleteIntentOfGroupCancelsThatGroup() {
        receive(pushBundle("g1"))
        receive(pushBundle("g2"))
        receive(pushBundle("c1", groupKey = "chat"))
        // g1, g2 and the summary of "orders", plus c1; "chat" has one member, so it gets no
        // summary.
        assertEquals(4, shadowOf(notificationManager).allNotifications.size)

        // Only "orders" has two members, so the only summary belongs to it.
        val summary = shadowOf(notificationManager).allNotifications.first { it.flags and android.app.Notification.FLAG_GROUP_SUMMARY != 0 }
        val deleteIntent = shadowOf(summary.deleteIntent).savedIntent
        // Delivers the summary's delete intent the way the system does when the group is swiped
        // away.
        NotificationBroadcastReceiver().onReceive(app, deleteIntent)

        val left = shadowOf(notificationManager).allNotifications
        // Only the "chat" notification is still posted, and its row alone is left in storage.
        assertEquals(listOf("chat"), left.map { it.group })
        assertNull(stored("g1"))
        assertNull(stored("g2"))
        assertNotNull(stored("c1"))
    }

    @Test
    fun blockStateBroadcastsAreReported() {
        // A single channel blocked: the event carries that channel's id and the blocked flag.
        NotificationBroadcastReceiver().onReceive(app, android.content.Intent(NotificationManager.ACTION_NOTIFICATION_CHANNEL_BLOCK_STATE_CHANGED)
            .putExtra(NotificationManager.EXTRA_NOTIFICATION_CHANNEL_ID, "notificationchannelid_chat_80720")
            .putExtra(NotificationManager.EXTRA_BLOCKED_STATE, true))
        val channelEvent = biEvent()
        assertTrue(channelEvent, channelEvent.contains("\"notificationchannelid_chat_80720\"") && channelEvent.contains("\"isBlocked\": true"))

        // The whole app unblocked: there is no channel extra, and the event names "main".
        NotificationBroadcastReceiver().onReceive(app, android.content.Intent(NotificationManager.ACTION_APP_BLOCK_STATE_CHANGED)
            .putExtra(NotificationManager.EXTRA_BLOCKED_STATE, false))
        val appEvent = biEvent()
        assertTrue(appEvent, appEvent.contains("\"main\"") && appEvent.contains("\"isBlocked\": false"))
    }

    @Test
    fun tapOnNotificationIsHandedToJsAndRemovesIt() {
        RNNotificationsPackage(app)
        receive(pushBundle("t1"))
        // The pushes arrive a moment apart (the tap intents' request codes are the post time in ms).
        ShadowSystemClock.advanceBy(Duration.ofMillis(5))
        receive(pushBundle("t2"))
        // Which member comes first is not fixed, so the id is read back from the notification's
        // text.
        val tapped = shadowOf(notificationManager).allNotifications.first { it.flags and android.app.Notification.FLAG_GROUP_SUMMARY == 0 }
        // "android.text" holds the contentText, "New order <id>", so removing the prefix leaves
        // the id.
        val tappedId = tapped.extras.getCharSequence("android.text").toString().removePrefix("New order ")

        // From Android 12 on the tap starts the main activity with the notification's data.
        Robolectric.buildActivity(android.app.Activity::class.java, shadowOf(tapped.contentIntent).savedIntent).create()

        assertNull(stored(tappedId))
        // The tapped notification's data is kept in the holder singleton for the JS side to read.
        assertEquals(tappedId, InitialNotificationHolder.getInstance().get()!!.asBundle().getString("notificationId"))
        // MainActivity is the app's launcher: opening it clears the drawer, the group's other notification too.
        assertEquals(0, shadowOf(notificationManager).allNotifications.size)
    }

    @Test
    fun packageModuleClearsDrawerAndStorageOnRequest() {
        // The package gives exactly one native module; single() fails otherwise.
        val module = RNNotificationsPackage(app).createNativeModules(ReactApplicationContext(app)).single()
        assertEquals("RNBridgeModule", module.name)
        receive(pushBundle("r1"))
        assertNotNull(stored("r1"))

        (module as com.alrolio.reactnativenotifications.RNNotificationsModule).removeAllDeliveredNotifications()

        assertEquals(0, shadowOf(notificationManager).allNotifications.size)
        assertNull(stored("r1"))
    }
}
