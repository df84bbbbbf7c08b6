/*
 * Holds the push bundle as props: copy clones the bundle, asBundle returns the held instance
 * itself, and title and body are always empty.
 */
package com.alrolio.notifications

import android.os.Bundle
import com.alrolio.reactnativenotifications.core.notification.PushNotificationProps

class WixPushNotificationProps(bundle: Bundle?) : PushNotificationProps(bundle) {

    override fun copy(): WixPushNotificationProps {
        return WixPushNotificationProps(mBundle.clone() as Bundle)
    }

    override fun asBundle(): Bundle {
        return mBundle
    }

    override fun getTitle(): String = ""

    override fun getBody(): String = ""
}
