/*
 * Sets the fund PIN end to end: sign in, turn the authenticator on, then open the PIN row from the
 * security page. The verify page asks for the e-mail code and then the authenticator code, both
 * read off the test server. The PIN page is then checked for a short PIN, a PIN with a space, a
 * repeat that differs and a save that fails. The last save is checked both in the app's session
 * and on the server.
 */
package com.valderen.mobiletrader.security

import android.view.View
import com.valderen.mobiletrader.AppLaunch
import com.valderen.mobiletrader.R
import com.valderen.mobiletrader.Users
import com.valderen.mobiletrader.core.AppSession
import com.valderen.mobiletrader.network.result.UserInfoResult
import com.valderen.mobiletrader.request.SecurityStatesRequest
import com.valderen.mobiletrader.security.Steps.page
import com.valderen.mobiletrader.security.Steps.string
import com.valderen.mobiletrader.security.Steps.tap
import com.valderen.mobiletrader.security.Steps.toastShows
import com.valderen.mobiletrader.security.Steps.type
import com.valderen.mobiletrader.security.Steps.view
import com.valderen.mobiletrader.ui.fragment.ResetFundPwdFragment
import com.valderen.mobiletrader.ui.fragment.SecurityFragment
import com.valderen.mobiletrader.ui.fragment.VerifyFragment
import com.valderen.mobiletrader.ui.widget.MexInputEditView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

/**
 * The fund PIN, from the security page's PIN row: the e-mail and authenticator codes, then the PIN twice (6–12
 * characters, no space, equal). The crypto withdrawal's tip that leads here is the wallet's test.
 */
class FundPinTest : AppTest() {
    @Test
    fun pinIsSetFromTheSecurityPage() {
        val email = Steps.signedInAtSettings()
        // With the authenticator on, the verify page also asks for its code; the layout check
        // below depends on this.
        Steps.enableGoogle(email)
        tap(R.id.settingsSecurity)
        page<SecurityFragment>()
        tap(R.id.security_fund_pwd)

        page<VerifyFragment>()
        assertEquals(View.VISIBLE, view<View>(R.id.verify_google_layout).visibility)
        tap(R.id.verify_send_email_code)
        assertTrue(toastShows(string(R.string.code_sent)))
        // lastCode is the code the server last sent to this address.
        type(R.id.verify_email_code, AppLaunch.server!!.lastCode(email)!!)
        tap(R.id.verify_next)
        // The e-mail code alone does not pass; the page asks for the authenticator code.
        assertTrue(toastShows(string(R.string.enter_google_code)))
        type(R.id.verify_google_code, AppLaunch.server!!.gaCode(email)!!)
        tap(R.id.verify_next)

        page<ResetFundPwdFragment>()
        // A field in error has its first child selected; the asserts below read that flag.
        val pin = view<MexInputEditView>(R.id.fundPwd)
        val repeat = view<MexInputEditView>(R.id.fundPwdRepeat)
        // "12345" has five characters, below the minimum of six; "123 456" has the right length
        // but contains a space.
        for (bad in listOf("12345", "123 456")) {
            pin.setText(bad)
            tap(R.id.fundPwdConfirm)
            assertTrue(bad, pin.getChildAt(0).isSelected)
        }
        pin.setText("123456")
        // The same digits with the last two swapped, so the two fields differ and only the repeat
        // is marked.
        repeat.setText("123465")
        tap(R.id.fundPwdConfirm)
        assertTrue(repeat.getChildAt(0).isSelected)
        repeat.setText("123456")
        // A save that fails says so.
        AppLaunch.failing("/asset/rest/v1/updateTradePassWord") {
            tap(R.id.fundPwdConfirm)
            assertTrue(toastShows(string(R.string.try_again_later)))
        }
        tap(R.id.fundPwdConfirm)
        assertTrue(toastShows(string(R.string.pin_code_set)))
        // The session's state, updated by the app after the save.
        assertEquals(1, AppSession.user.cryptoTradePasswdState)
        // The server's own record, fetched with a fresh request, says the same.
        assertEquals(1, Users.call<UserInfoResult> { SecurityStatesRequest().send(it) }.data!!.cryptoTradePasswdState)
    }
}
