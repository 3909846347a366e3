/*
 * Robolectric UI tests of sign-up, log-in and password reset, driven through the Steps helpers
 * against a test server started once for the class. Each test starts the logged-out app, reaches
 * the login page through Steps.loginPage, types into fields by id and checks the toast shown and
 * the page on top. Codes the server mailed are read back with AppLaunch.server.lastCode, and
 * captchas are read from the page's fragment. A step wrapped in AppLaunch.failing expects the
 * try-again toast and the page to stay, and the same step is then repeated to succeed.
 */
package com.valderen.mobiletrader.account

import android.os.Looper
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import com.valderen.mobiletrader.AppLaunch
import com.valderen.mobiletrader.R
import com.valderen.mobiletrader.Users
import com.valderen.mobiletrader.account.Steps.logIn
import com.valderen.mobiletrader.account.Steps.loginPage
import com.valderen.mobiletrader.account.Steps.page
import com.valderen.mobiletrader.account.Steps.string
import com.valderen.mobiletrader.account.Steps.tap
import com.valderen.mobiletrader.account.Steps.toast
import com.valderen.mobiletrader.account.Steps.toastShows
import com.valderen.mobiletrader.account.Steps.type
import com.valderen.mobiletrader.account.Steps.view
import com.valderen.mobiletrader.core.AppSession
import com.valderen.mobiletrader.ui.fragment.AccountFragment
import com.valderen.mobiletrader.ui.fragment.ForgotPwdFragment
import com.valderen.mobiletrader.ui.fragment.RegisterCodeFragment
import com.valderen.mobiletrader.ui.fragment.RegisterFragment
import com.valderen.mobiletrader.ui.fragment.ResetPwdFragment
import com.valderen.mobiletrader.ui.fragment.VerifyFragment
import com.valderen.mobiletrader.util.FragmentUtil
import org.junit.After
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.time.Duration

/** Sign-up (two steps), log-in and the password reset, through their pages. */
@RunWith(RobolectricTestRunner::class)
class LoginTest {

    @Test
    fun signUpInTwoStepsThenLogIn() {
        Steps.started()
        loginPage()
        tap(R.id.login_sign_up)
        val register = page<RegisterFragment>()
        // A captcha, a sign-up or a code check that fails says so; the user tries again.
        AppLaunch.failing("/rest/v1/genTxtCode") {
            tap(R.id.reg_refresh)
            assertTrue(toast(), toastShows(string(R.string.try_again_later)))
        }
        // System.nanoTime makes the address new on each run, so the shared server never sees it as
        // already taken.
        val email = "new" + System.nanoTime() + "@mail.example"
        type(R.id.reg_email, email)
        type(R.id.reg_pwd, Users.PASSWORD)
        type(R.id.reg_pwd_confirm, Users.PASSWORD)
        assertEquals(string(R.string.verification_code), view<EditText>(R.id.reg_code).hint.toString())
        // The captcha is read from the fragment rather than from its image.
        type(R.id.reg_code, register.code!!)
        tap(R.id.reg_terms_check)
        AppLaunch.failing("/rest/v2/userRegister") {
            tap(R.id.reg_register)
            assertTrue(toast(), toastShows(string(R.string.try_again_later)))
        }
        tap(R.id.reg_register)

        // Step 2: the code the server mailed, typed into the code boxes.
        page<RegisterCodeFragment>()
        // The code sent again, once the minute is over.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61))
        AppLaunch.failing("/rest/v1/sendCode") {
            tap(R.id.verify_resend)
            assertTrue(toast(), toastShows(string(R.string.try_again_later)))
        }
        AppLaunch.failing("/rest/v1/verifyCode") {
            // Typing does not go through tapIn, so the earlier toast has to be cleared by hand.
            // Otherwise an old try-again toast would pass the check.
            ShadowToast.reset()
            // Entering the full code sends the check at once, with no button to tap.
            type(R.id.verify_code_view, AppLaunch.server!!.lastCode(email)!!)
            assertTrue(toast(), toastShows(string(R.string.try_again_later)))
        }
        type(R.id.verify_code_view, AppLaunch.server!!.lastCode(email)!!)
        assertTrue(toastShows(string(R.string.sign_up_succ)))
        logIn(email, Users.PASSWORD)
        assertTrue(toastShows(string(R.string.login_succ)))
        assertTrue(AppSession.isLoggedIn)
        // The sign-in pages close; the Account tab shows the user.
        page<AccountFragment>()
        assertEquals(email, view<TextView>(R.id.account_email).text.toString())
    }

    @Test
    fun loginRefusesBadInputAndAWrongPassword() {
        Steps.started()
        val login = loginPage()
        // Each case fails a different rule. "someone@" has no domain, "short" is too short, and
        // "with space 1" holds spaces. Each must raise its own toast.
        for ((email, pwd, error) in listOf(
            Triple("someone@", Users.PASSWORD, R.string.email_not_valid),
            Triple("some one@mail.example", "short", R.string.pwd_not_valid),
            Triple("some one@mail.example", "with space 1", R.string.pwd_not_valid))) {
            type(R.id.login_email, email)
            type(R.id.login_pwd, pwd)
            tap(R.id.login_go)
            assertTrue(email + " " + pwd + ": " + toast(), toastShows(string(error)))
        }
        // The spaces were taken out of the e-mail address.
        assertEquals("someone@mail.example", Steps.fieldText(R.id.login_email))
        type(R.id.login_pwd, Users.PASSWORD)
        tap(R.id.login_go)
        // A correct address and password with an empty captcha are stopped before any request is
        // sent.
        assertTrue(toastShows(string(R.string.enter_verify_code)))
        type(R.id.login_code, "0000")
        tap(R.id.login_go)
        assertTrue(toastShows(string(R.string.code_not_valid)))
        // A wrong captcha, "0000", is refused and the captcha field is cleared.
        assertEquals("", view<EditText>(R.id.login_code).text.toString())

        // The right captcha (in any case) and a password the server refuses: its message, and a new captcha.
        val captcha = login.verifyCode!!
        // The captcha is typed in lower case, which the app accepts. The server then refuses the
        // password and its own message is shown.
        type(R.id.login_code, captcha.lowercase())
        tap(R.id.login_go)
        assertTrue(toast(), toastShows("Wrong e-mail address or password"))
        // After the refusal, the page loads a new captcha. runUntil waits up to 5 s for it to
        // differ from the old one.
        assertTrue(AppLaunch.runUntil(5_000) { login.verifyCode != captcha })
        assertFalse(AppSession.isLoggedIn)
    }

    @Test
    fun signUpRefusesAMismatchUntickedTermsAndATakenAddress() {
        Steps.started()
        // Signing in creates a registered user. Its address is then used as the taken one, after
        // logging out.
        val taken = Users.signIn()
        Steps.loggedOut()
        loginPage()
        tap(R.id.login_sign_up)
        val register = page<RegisterFragment>()
        type(R.id.reg_email, taken)
        type(R.id.reg_pwd, Users.PASSWORD)
        type(R.id.reg_pwd_confirm, Users.PASSWORD + "x")
        type(R.id.reg_code, register.code!!)
        tap(R.id.reg_register)
        // The mismatch shows only as the confirm field's first child being selected. No toast is
        // checked.
        assertTrue(view<ViewGroup>(R.id.reg_pwd_confirm).getChildAt(0).isSelected)

        type(R.id.reg_pwd_confirm, Users.PASSWORD)
        tap(R.id.reg_register)
        // Once the passwords match, an unticked terms box is the next thing refused.
        assertTrue(toastShows(string(R.string.accept_terms)))
        tap(R.id.reg_terms_check)
        tap(R.id.reg_register)
        assertTrue(toast(), toastShows("This e-mail address is already registered"))
        // When the server refuses the address, the sign-up page stays on top.
        assertTrue(FragmentUtil.top is RegisterFragment)
    }

    @Test
    fun forgottenPasswordIsResetWithTheMailedCode() {
        Steps.started()
        val email = Users.signIn()
        Steps.loggedOut()
        loginPage()
        tap(R.id.login_forgot)
        page<ForgotPwdFragment>()
        // An address that was never registered is refused by the server with its own message.
        type(R.id.emailInput, "nobody" + System.nanoTime() + "@mail.example")
        tap(R.id.forgotNext)
        assertTrue(toast(), toastShows("This e-mail address is not registered"))
        type(R.id.emailInput, email)
        // A lookup that fails says so, and the page stays.
        AppLaunch.failing("/rest/v1/getSecurityStatesByEmail") {
            tap(R.id.forgotNext)
            assertTrue(toast(), toastShows(string(R.string.try_again_later)))
        }
        // This shows that the failed lookup left the page in place.
        assertTrue(FragmentUtil.top is ForgotPwdFragment)
        tap(R.id.forgotNext)

        page<VerifyFragment>()
        // The code is sent only when asked, and then read back from the server's last mail to this
        // address.
        tap(R.id.verify_send_email_code)
        assertTrue(toastShows(string(R.string.code_sent)))
        type(R.id.verify_email_code, AppLaunch.server!!.lastCode(email)!!)
        tap(R.id.verify_next)
        page<ResetPwdFragment>()
        type(R.id.resetPwd, "N3wPassword")
        type(R.id.resetPwdConfirm, "N3wPassword")
        // The reset request is made to fail once, then sent again. The password is changed only by
        // the second request.
        AppLaunch.failing("/rest/v2/resetPassword") {
            tap(R.id.resetConfirm)
            assertTrue(toast(), toastShows(string(R.string.try_again_later)))
        }
        tap(R.id.resetConfirm)
        assertTrue(toastShows(string(R.string.pwd_changed)))

        // Logging in with the new password proves the server stored it.
        logIn(email, "N3wPassword")
        assertTrue(toastShows(string(R.string.login_succ)))
        // The reset pages close with the sign-in pages: the Account tab shows the user.
        page<AccountFragment>()
        assertEquals(email, view<TextView>(R.id.account_email).text.toString())
    }

    @After
    fun closeApp() = Steps.closed()

    companion object {
        @BeforeClass
        @JvmStatic
        fun startServer() {
            AppLaunch.startServer()
        }

        @AfterClass
        @JvmStatic
        fun stopServer() = AppLaunch.stopServer()
    }
}
