package com.valderen.mobiletrader.security

import com.valderen.mobiletrader.AppLaunch
import com.valderen.mobiletrader.R
import com.valderen.mobiletrader.Users
import com.valderen.mobiletrader.core.AppSession
import com.valderen.mobiletrader.security.Steps.back
import com.valderen.mobiletrader.security.Steps.main
import com.valderen.mobiletrader.security.Steps.page
import com.valderen.mobiletrader.security.Steps.tap
import com.valderen.mobiletrader.security.Steps.tapIn
import com.valderen.mobiletrader.security.Steps.text
import com.valderen.mobiletrader.security.Steps.toast
import com.valderen.mobiletrader.security.Steps.toastShows
import com.valderen.mobiletrader.security.Steps.type
import com.valderen.mobiletrader.ui.fragment.LoginFragment
import com.valderen.mobiletrader.ui.fragment.SecurityFragment
import com.valderen.mobiletrader.ui.fragment.VerifyFingerprintFragment
import com.valderen.mobiletrader.ui.fragment.VerifyPwdFragment
import com.valderen.mobiletrader.ui.widget.MexFingerprintDialog
import com.valderen.mobiletrader.util.FragmentNavigator
import com.valderen.mobiletrader.util.FragmentUtil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test

/**
 * Fingerprint unlock, what runs without a fingerprint reader: turning it on asks for the login password, then
 * for the finger; the lock screen asks for the finger at once, keeps Back, and offers the password login.
 */
class FingerprintTest : AppTest() {
    @Test
    fun passwordLeadsToTheFingerPromptAndTheLockToPasswordLogin() {
        val email = Steps.signedInAtSettings()
        tap(R.id.settingsSecurity)
        page<SecurityFragment>()
        // The switch's tap while off (the switch shows on devices with a reader only).
        FragmentNavigator.showVerifyPwd()
        page<VerifyPwdFragment>()
        type(R.id.verifyPwdField, "short")
        tap(R.id.verifyPwdConfirm)
        assertNotEquals("Wrong password", toast())
        type(R.id.verifyPwdField, "Wrong-passw0rd")
        tap(R.id.verifyPwdConfirm)
        assertTrue(toastShows("Wrong password"))
        type(R.id.verifyPwdField, Users.PASSWORD)
        tap(R.id.verifyPwdConfirm)
        page<SecurityFragment>()
        assertTrue("finger prompt", AppLaunch.runUntil(3_000) { prompt()?.dialog?.isShowing == true })
        tapIn(prompt()!!.requireView().findViewById(R.id.fp_verify_cancel))

        // The lock screen, as the app shows it on start or return when the unlock is on and due.
        FragmentNavigator.showVerifyFingerprint()
        page<VerifyFingerprintFragment>()
        assertEquals(email.take(2) + "****@mail.example", text(R.id.fp_email))
        assertTrue("finger prompt", AppLaunch.runUntil(3_000) { prompt()?.dialog?.isShowing == true })
        tapIn(prompt()!!.requireView().findViewById(R.id.fp_verify_cancel))
        back()
        assertTrue(FragmentUtil.top is VerifyFingerprintFragment)
        tap(R.id.fp_pwd_login)
        page<LoginFragment>()
        assertFalse(AppSession.isLoggedIn())
    }

    private fun prompt() = main.supportFragmentManager.findFragmentByTag("fingerprint") as MexFingerprintDialog?
}
