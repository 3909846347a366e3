package com.valderen.mobiletrader.util

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.provider.Settings

object PermissionHelper {

    /**
     * Opens this app's page in the system settings, where a denied permission can be granted; with
     * newTask the page opens in a task of its own.
     */
    fun openAppSettings(activity: Activity, newTask: Boolean) {
        val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", activity.packageName, null))
        if (newTask) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        activity.startActivity(intent)
    }
}
