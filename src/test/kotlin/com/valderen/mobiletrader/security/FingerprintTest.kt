package com.valderen.mobiletrader.security

import android.hardware.fingerprint.FingerprintManager
import android.view.View
import android.widget.TextView
import com.valderen.mobiletrader.AppLaunch
import com.valderen.mobiletrader.R
import com.valderen.mobiletrader.Users
import com.valderen.mobiletrader.core.AppSession
import com.valderen.mobiletrader.security.Steps.back
import com.valderen.mobiletrader.security.Steps.dialog
import com.valderen.mobiletrader.security.Steps.main
import com.valderen.mobiletrader.security.Steps.page
import com.valderen.mobiletrader.security.Steps.tap
import com.valderen.mobiletrader.security.Steps.tapIn
import com.valderen.mobiletrader.security.Steps.text
import com.valderen.mobiletrader.security.Steps.toast
import com.valderen.mobiletrader.security.Steps.toastShows
import com.valderen.mobiletrader.security.Steps.type
import com.valderen.mobiletrader.security.Steps.view
import com.valderen.mobiletrader.ui.fragment.LoginFragment
import com.valderen.mobiletrader.ui.fragment.SecurityFragment
import com.valderen.mobiletrader.ui.fragment.VerifyFingerprintFragment
import com.valderen.mobiletrader.ui.fragment.VerifyPwdFragment
import com.valderen.mobiletrader.ui.widget.MexFingerprintDialog
import com.valderen.mobiletrader.util.FragmentUtil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowFingerprintManager
import java.time.Duration
import javax.crypto.Cipher
import javax.crypto.KeyGenerator

/**
 * Fingerprint unlock on a phone with a finger enrolled: the security page's switch asks for the login password,
 * then for the finger; once it is on, the app asks for the finger when it comes back after ten minutes away (its
 * lock keeps Back, and offers the password login instead). The app reads the time away off its clock, which these
 * classes take from Robolectric's here, so that the test can let the minutes pass.
 */
@Config(instrumentedPackages = ["com.valderen.mobiletrader.APP", "com.valderen.mobiletrader.util.AppUtils"])
class FingerprintTest : AppTest() {
    @Test
    fun passwordThenFingerTurnItOnAndTheLockOpensWithTheFingerOrLeadsToPasswordLogin() {
        // The phone's reader; its key store (which Robolectric lacks) gives the app the cipher that a scan unlocks.
        AppSession.cipher = Cipher.getInstance("AES/CBC/PKCS5Padding").apply { init(Cipher.ENCRYPT_MODE, KeyGenerator.getInstance("AES").generateKey()) }
        val email = Steps.signedInAtSettings()
        // On such a phone the app offers the fingerprint login after the login: not now.
        assertEquals(Steps.string(R.string.fp_guide_title), dialog().findViewById<TextView>(R.id.dialog_alert_title).text.toString())
        tapIn(dialog().findViewById(R.id.dialog_btn_left))
        tap(R.id.settingsSecurity)
        page<SecurityFragment>()
        tap(R.id.security_verify_print)
        page<VerifyPwdFragment>()
        type(R.id.verifyPwdField, "short")
        tap(R.id.verifyPwdConfirm)
        assertNotEquals("Wrong password", toast())
        type(R.id.verifyPwdField, "Wrong-passw0rd")
        tap(R.id.verifyPwdConfirm)
        assertTrue(toastShows("Wrong password"))
        type(R.id.verifyPwdField, Users.PASSWORD)
        AppLaunch.failing("/rest/v2/checkPwd") {
            tap(R.id.verifyPwdConfirm)
            assertTrue(toast(), toastShows(Steps.string(R.string.try_again_later)))
        }
        tap(R.id.verifyPwdConfirm)
        page<SecurityFragment>()
        finger()
        assertTrue(toastShows(Steps.string(R.string.fp_open_suc)))
        assertTrue(view<View>(R.id.security_verify_print).isSelected)

        // Away for a minute: no lock. Away for eleven: the lock, which the finger opens.
        AppLaunch.leaveAndReturn(Duration.ofMinutes(1))
        assertTrue(FragmentUtil.top is SecurityFragment)
        AppLaunch.leaveAndReturn(Duration.ofMinutes(11))
        page<VerifyFingerprintFragment>()
        assertEquals(email.take(2) + "****@mail.example", text(R.id.fp_email))
        finger()
        page<SecurityFragment>()

        // Its prompt cancelled, the lock stays, Back too; the password login signs the user out.
        AppLaunch.leaveAndReturn(Duration.ofMinutes(11))
        page<VerifyFingerprintFragment>()
        assertTrue("finger prompt", AppLaunch.runUntil(3_000) { prompt()?.dialog?.isShowing == true })
        tapIn(prompt()!!.requireView().findViewById(R.id.fp_verify_cancel))
        back()
        assertTrue(FragmentUtil.top is VerifyFingerprintFragment)
        tap(R.id.fp_pwd_login)
        page<LoginFragment>()
        assertFalse(AppSession.isLoggedIn())
    }

    private fun prompt() = main.supportFragmentManager.findFragmentByTag("fingerprint") as MexFingerprintDialog?

    /** The finger prompt shows; the user lays the enrolled finger on the reader. */
    private fun finger() {
        assertTrue("finger prompt", AppLaunch.runUntil(3_000) { prompt()?.dialog?.isShowing == true })
        Shadow.extract<ShadowFingerprintManager>(RuntimeEnvironment.getApplication().getSystemService(FingerprintManager::class.java)).authenticationSucceeds()
        AppLaunch.runUntil(500)
    }
}
