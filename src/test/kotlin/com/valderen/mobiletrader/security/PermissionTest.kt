/*
 * Takes the app from signed-in Settings, with a phone bound and details sent as requests, to the
 * ID upload page. There it picks the camera and denies the permission prompt. It checks the
 * alert's text and that its right button asks for the system's application details page for this
 * package in a new task. It then denies the gallery choice the same way.
 */
package com.valderen.mobiletrader.security

import android.content.Intent
import android.net.Uri
import android.provider.Settings
import android.widget.TextView
import com.valderen.mobiletrader.R
import com.valderen.mobiletrader.security.Steps.answerPermission
import com.valderen.mobiletrader.security.Steps.choosePhoto
import com.valderen.mobiletrader.security.Steps.dialog
import com.valderen.mobiletrader.security.Steps.page
import com.valderen.mobiletrader.security.Steps.string
import com.valderen.mobiletrader.security.Steps.tap
import com.valderen.mobiletrader.ui.fragment.IDUploadFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

/** Runtime permissions: a denied camera or storage permission offers the app's page in the system settings. */
class PermissionTest : AppTest() {
    @Test
    fun deniedPermissionLeadsToTheAppSettings() {
        Steps.signedInAtSettings()
        Steps.bindPhone()
        Steps.submitProfile()
        Steps.idPage()
        tap(R.id.passport_upload)
        page<IDUploadFragment>()
        choosePhoto(R.id.upload_go, R.id.select_camera)
        // Reports PERMISSION_DENIED for every permission the prompt asked for and grants none.
        answerPermission(false)
        assertEquals(string(R.string.alert_perm_denied), dialog().findViewById<TextView>(R.id.dialog_alert_content).text.toString())
        val goToSettings = dialog().findViewById<TextView>(R.id.dialog_btn_right)
        assertEquals(string(R.string.go_setting), goToSettings.text)
        Steps.tapIn(goToSettings)
        // Waits up to 3 s for that intent, then clears the captured list, so the gallery step
        // below starts with none recorded.
        val settings = Steps.outsideApp(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
        assertEquals(Uri.fromParts("package", "com.valderen.mobiletrader", null), settings.data)
        // Opened from outside an activity stack, the settings page needs a new task.
        assertTrue(settings.flags and Intent.FLAG_ACTIVITY_NEW_TASK != 0)
        // A denied storage permission (the gallery) gets the same message.
        choosePhoto(R.id.upload_go, R.id.select_photo)
        answerPermission(false)
        assertEquals(string(R.string.alert_perm_denied), dialog().findViewById<TextView>(R.id.dialog_alert_content).text.toString())
    }
}
