/*
 * Turns incoming FCM messages into notifications. The text comes from the notification payload,
 * else from the "message" data field, then the "body" field; a message with none of these is
 * dropped. sendNotification can also be called directly: it posts on one fixed channel titled with
 * the app name, and a tap opens MainActivity.
 */
package com.zallerex.android.wouldyourather.common

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Build
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import com.zallerex.android.wouldyourather.R
import com.zallerex.android.wouldyourather.features.MainActivity

class MyFirebaseMessagingService : FirebaseMessagingService() {

    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        val body = remoteMessage.notification?.body ?: remoteMessage.data["message"] ?: remoteMessage.data["body"]
        if (body != null) sendNotification(this, body)
    }

    companion object {
        private const val CHANNEL_ID = "wouldyourather_default"

        fun sendNotification(context: Context, messageBody: String) {
            val title = context.getString(R.string.app_name)
            if (Build.VERSION.SDK_INT >= 26) {
                context.getSystemService(NotificationManager::class.java)
                    .createNotificationChannel(NotificationChannel(CHANNEL_ID, title, NotificationManager.IMPORTANCE_DEFAULT))
            }
            val intent = Intent(context, MainActivity::class.java).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            val pendingIntent = PendingIntent.getActivity(context, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)
            val notification = NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(android.R.drawable.ic_dialog_info)
                .setContentTitle(title)
                .setContentText(messageBody)
                .setStyle(NotificationCompat.BigTextStyle().bigText(messageBody))
                .setAutoCancel(true)
                .setContentIntent(pendingIntent)
                .build()
            // The id is the text's hash, so a repeat of the same text replaces the earlier
            // notification, while different texts stack unless their hashes collide.
            NotificationManagerCompat.from(context).notify(messageBody.hashCode(), notification)
        }
    }
}
