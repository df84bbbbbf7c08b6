/*
 * Concrete notification for one payload, using the base behaviour unchanged.
 */
package com.alrolio.notifications.models

import com.alrolio.notifications.storage.models.WixNotificationPayload

class SingleNotification(payload: WixNotificationPayload) : AbstractNotification(payload)
