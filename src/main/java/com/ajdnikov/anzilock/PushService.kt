package com.ajdnikov.anzilock

import app.notify.NotificationHelper
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage

// Push: новый токен уходит на бэкенд, сообщение запускает проверку уведомлений
class PushService : FirebaseMessagingService() {
    override fun onNewToken(token: String) = NotificationHelper.enqueuePushTokenUpload(this, token)

    override fun onMessageReceived(message: RemoteMessage) = NotificationHelper.enqueueNotifyNow(this)
}
