package wix.com.mediamanager.upload.notifications

import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context

/**
 * This class will create notification channels and it will hold the
 * channel id's for notification builders.
 */
object NotificationsBuilder {

    /**
     * Stays empty until buildNotificationChannel has run, so builders created before that get an
     * empty channel id.
     */
    var CHANNEL = ""
        private set

    fun buildNotificationChannel(context: Context?) {
        // A null context makes the cast fail with an exception before any channel is created.
        val notificationManager = context?.getSystemService(Context.NOTIFICATION_SERVICE)
                as NotificationManager

        val channel = NotificationChannel("wix_media_upload", "Wix Media Upload", NotificationManager.IMPORTANCE_LOW)
        channel.enableLights(false)
        channel.enableVibration(false)

        notificationManager.createNotificationChannel(channel)

        // Set only after createNotificationChannel returns, so a failure there leaves CHANNEL
        // unchanged.
        CHANNEL = "wix_media_upload"

    }
}
