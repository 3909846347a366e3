/*
 * Changes the login password from the security page. Next is refused until an e-mail code is
 * entered; the code is read from the test server. On the reset page, a short password, a password
 * with a space and a repeat that differs each mark their field and leave the page open. A matching
 * pair is saved and leads to the login page. A real login request with the new password and a
 * fresh captcha then proves the server took it.
 */
package com.valderen.mobiletrader.security

import com.valderen.mobiletrader.AppLaunch
import com.valderen.mobiletrader.R
import com.valderen.mobiletrader.Users
import com.valderen.mobiletrader.network.result.UserInfoResult
import com.valderen.mobiletrader.network.result.VCodeResult
import com.valderen.mobiletrader.request.LoginRequest
import com.valderen.mobiletrader.security.Steps.page
import com.valderen.mobiletrader.security.Steps.string
import com.valderen.mobiletrader.security.Steps.tap
import com.valderen.mobiletrader.security.Steps.toastShows
import com.valderen.mobiletrader.security.Steps.type
import com.valderen.mobiletrader.security.Steps.view
import com.valderen.mobiletrader.ui.fragment.LoginFragment
import com.valderen.mobiletrader.ui.fragment.ResetPwdFragment
import com.valderen.mobiletrader.ui.fragment.SecurityFragment
import com.valderen.mobiletrader.ui.fragment.VerifyFragment
import com.valderen.mobiletrader.ui.widget.MexInputEditView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

/** Change the login password: the e-mail code, then the new password twice (8–32 characters, no space, equal). */
class LoginPasswordTest : AppTest() {
    @Test
    fun passwordIsChangedAfterTheEmailCode() {
        val email = Steps.signedInAtSettings()
        tap(R.id.settingsSecurity)
        page<SecurityFragment>()
        tap(R.id.security_pwd)
        page<VerifyFragment>()
        // Next with no code is refused with a prompt to enter the e-mail code.
        tap(R.id.verify_next)
        assertTrue(toastShows(string(R.string.enter_email_code)))
        tap(R.id.verify_send_email_code)
        assertTrue(toastShows(string(R.string.code_sent)))
        type(R.id.verify_email_code, AppLaunch.server!!.lastCode(email)!!)
        tap(R.id.verify_next)

        page<ResetPwdFragment>()
        val pwd = view<MexInputEditView>(R.id.resetPwd)
        val repeat = view<MexInputEditView>(R.id.resetPwdConfirm)
        // A field in error is marked (its row selected) and nothing is sent.
        for (bad in listOf("Short1!", "With space1")) {
            pwd.setText(bad)
            tap(R.id.resetConfirm)
            assertTrue(bad, pwd.getChildAt(0).isSelected)
        }
        pwd.setText("NewPassw0rd")
        // The repeat has an extra "!", so the two fields differ.
        repeat.setText("NewPassw0rd!")
        tap(R.id.resetConfirm)
        // The password field itself passes; only the repeat is marked.
        assertFalse(pwd.getChildAt(0).isSelected)
        assertTrue(repeat.getChildAt(0).isSelected)
        // A mismatch keeps the reset page open.
        page<ResetPwdFragment>()
        repeat.setText("NewPassw0rd")
        tap(R.id.resetConfirm)
        assertTrue(toastShows(string(R.string.pwd_changed)))
        // After the change, the app shows the login page.
        page<LoginFragment>()
        // The server took it: the new password signs in.
        val captcha = Users.call<VCodeResult> { VCodeResult.getResponse("login", it) }.data!!.code
        // A login with the new password returns this user's e-mail.
        assertEquals(email, Users.call<UserInfoResult> { LoginRequest(email, "NewPassw0rd", captcha).send(it) }.data!!.email)
    }
}
