/*
 * Handles Firebase Cloud Messaging callbacks. A message whose notification has both a title and a
 * body becomes a local notification through AppUtils. Tapping it opens SplashActivity with every
 * data entry as a string extra. Other messages are only logged. New tokens are stored in Prefs
 * under "key_fcm_token", and sent-message callbacks are only logged.
 */
package com.valderen.mobiletrader.ui.base

import android.app.PendingIntent
import android.content.Intent
import com.valderen.mobiletrader.common.AppLogger
import com.valderen.mobiletrader.common.AppUiHelper
import com.valderen.mobiletrader.ui.activity.SplashActivity
import com.valderen.mobiletrader.util.AppUtils
import com.valderen.mobiletrader.util.Prefs
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage

class FCMMsgService : FirebaseMessagingService() {

    override fun onMessageReceived(message: RemoteMessage) {
        super.onMessageReceived(message)
        AppLogger.logInfo("Andke", "Firebase onMessageReceived, data: ${message.data}")
        message.notification?.also {
            // This return leaves onMessageReceived itself, since also is inline; a missing title
            // or body shows no notification.
            if (it.title == null) return
            if (it.body == null) return
            val intent = Intent(AppUiHelper.getApp(), SplashActivity::class.java).apply {
                // Started from the application context rather than an activity, so a new task is
                // required.
                flags = Intent.FLAG_ACTIVITY_NEW_TASK
                message.data.also { data ->
                    for ((key, value) in data) {
                        putExtra(key, value)
                        AppLogger.logDebug("Andke", "Firebase put extra: key: $key, value: $value")
                    }
                }
            }
            AppLogger.logInfo("Andke", "Firebase push, title: ${it.title}")
            // Every push uses request code 100 and the same target activity, so
            // FLAG_UPDATE_CURRENT makes a newer push's extras replace those of an earlier pending
            // one.
            AppUtils.instance.showNotification(it.title!!, it.body!!, PendingIntent.getActivity(AppUiHelper.getApp(), 100, intent, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE))
        }
    }

    override fun onMessageSent(msgId: String) {
        super.onMessageSent(msgId)
        AppLogger.logError("Andke", "Firebase onMessageSent: $msgId")
    }

    override fun onNewToken(token: String) {
        super.onNewToken(token)
        AppLogger.logDebug("Andke", "Firebase on new token: $token")
        // Kept under this key for other code to read; each new token overwrites the previous one.
        Prefs.putString("key_fcm_token", token)
    }

}
