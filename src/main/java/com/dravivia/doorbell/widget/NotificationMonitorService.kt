/*
 * Receives notification posted and removed callbacks from the system and only forwards them to the
 * base NotificationListenerService implementation.
 */
package com.dravivia.doorbell.widget

import android.service.notification.NotificationListenerService
import android.service.notification.StatusBarNotification

class NotificationMonitorService : NotificationListenerService() {
    override fun onNotificationPosted(sbn: StatusBarNotification) {
        super.onNotificationPosted(sbn)
        //在收到消息时触发
    }

    override fun onNotificationRemoved(sbn: StatusBarNotification?) {
        super.onNotificationRemoved(sbn)
        //在删除消息时触发
    }
}
