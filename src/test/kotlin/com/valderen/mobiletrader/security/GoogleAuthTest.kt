/*
 * Binds Google Authenticator and turns it on. A key load that fails shows a network error; after
 * Back, a second try shows the key as text and as a QR code, and the copy button puts the key on
 * the clipboard. On the code step, typing the code submits it without a button. A wrong code and a
 * failing bind each give a toast, and the right one leads to the e-mail check. The server's
 * security states must then show the authenticator both bound and required.
 */
package com.valderen.mobiletrader.security

import android.content.ClipboardManager
import android.content.Context
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import com.valderen.mobiletrader.AppLaunch
import com.valderen.mobiletrader.R
import com.valderen.mobiletrader.Users
import com.valderen.mobiletrader.network.result.UserInfoResult
import com.valderen.mobiletrader.request.SecurityStatesRequest
import com.valderen.mobiletrader.security.Steps.back
import com.valderen.mobiletrader.security.Steps.page
import com.valderen.mobiletrader.security.Steps.string
import com.valderen.mobiletrader.security.Steps.tap
import com.valderen.mobiletrader.security.Steps.text
import com.valderen.mobiletrader.security.Steps.toastShows
import com.valderen.mobiletrader.security.Steps.type
import com.valderen.mobiletrader.security.Steps.view
import com.valderen.mobiletrader.ui.fragment.SecurityFragment
import com.valderen.mobiletrader.ui.fragment.VerifyFragment
import com.valderen.mobiletrader.ui.fragment.VerifyGoogleFragment
import com.valderen.mobiletrader.ui.widget.VerificationCodeView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test

/** Google Authenticator: install step, the key (text, QR, copy), the app's code binds it, the e-mail code turns it on. */
class GoogleAuthTest : AppTest() {
    @Test
    fun authenticatorIsBoundAndTurnedOn() {
        val email = Steps.signedInAtSettings()
        tap(R.id.settingsSecurity)
        page<SecurityFragment>()
        tap(R.id.security_verify_google)
        page<VerifyGoogleFragment>()
        // A key that fails to load says so.
        AppLaunch.failing("/crypto/rest/v1/account/beforeBindGA") {
            tap(R.id.google_verify_next)
            page<VerifyGoogleFragment>()
            assertTrue(toastShows(string(R.string.network_error)))
        }
        // Back, then Next again, loads the key with the server answering normally.
        back()
        tap(R.id.google_verify_next)
        page<VerifyGoogleFragment>()
        // The key arrives asynchronously; wait up to 10 seconds for it to be shown.
        assertTrue(AppLaunch.runUntil(10_000) { text(R.id.google_key_bind).isNotEmpty() })
        assertNotNull(view<ImageView>(R.id.google_qr_code).drawable)
        tap(R.id.google_key_copy)
        val clipboard = AppLaunch.top!!.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        // The clipboard holds exactly the shown key.
        assertEquals(text(R.id.google_key_bind), clipboard.primaryClip!!.getItemAt(0).text)
        tap(R.id.google_verify_next)
        page<VerifyGoogleFragment>()
        // The code step has no Next button; the code is sent when it is entered.
        assertEquals(View.GONE, view<View>(R.id.google_verify_next).visibility)
        // The user types the code their authenticator app shows; a wrong one is refused by the server.
        val code = view<VerificationCodeView>(R.id.google_code_input).getChildAt(1) as EditText
        // Steps.wrong gives a code that differs from the current one.
        code.setText(Steps.wrong(AppLaunch.server!!.gaCode(email)!!))
        assertTrue(toastShows("Wrong Google Authenticator code"))
        AppLaunch.failing("/crypto/rest/v1/account/bindGA") {
            code.setText(AppLaunch.server!!.gaCode(email))
            assertTrue(toastShows(string(R.string.try_again_later)))
        }
        // The right code with the server working, which moves on to the e-mail verification.
        code.setText(AppLaunch.server!!.gaCode(email))

        page<VerifyFragment>()
        tap(R.id.verify_send_email_code)
        assertTrue(toastShows(string(R.string.code_sent)))
        type(R.id.verify_email_code, AppLaunch.server!!.lastCode(email)!!)
        tap(R.id.verify_next)
        // The e-mail code turns the authenticator on.
        assertTrue(toastShows(string(R.string.switch_on_google)))
        val states = Users.call<UserInfoResult> { SecurityStatesRequest().send(it) }.data!!
        // Both flags must be set on the server: the key is bound and the code is required.
        assertTrue(states.hasBindGoogle && states.googleValidate)
    }
}
