package com.valderen.mobiletrader.security

import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.valderen.mobiletrader.AppLaunch
import com.valderen.mobiletrader.R
import com.valderen.mobiletrader.security.Steps.page
import com.valderen.mobiletrader.security.Steps.string
import com.valderen.mobiletrader.security.Steps.tap
import com.valderen.mobiletrader.security.Steps.tapIn
import com.valderen.mobiletrader.security.Steps.text
import com.valderen.mobiletrader.security.Steps.toastShows
import com.valderen.mobiletrader.security.Steps.type
import com.valderen.mobiletrader.security.Steps.view
import com.valderen.mobiletrader.ui.fragment.CountryListFragment
import com.valderen.mobiletrader.ui.fragment.SecurityFragment
import com.valderen.mobiletrader.ui.fragment.VerifyFragment
import com.valderen.mobiletrader.ui.fragment.VerifyPhoneFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.time.Duration

/**
 * SMS checks: bind a phone (prefix from the country picker, number and SMS code checked), turn the check on with
 * the e-mail code, then off with the e-mail and SMS codes.
 */
class PhoneTwoFactorTest : AppTest() {
    @Test
    fun phoneIsBoundTurnedOnAndOff() {
        val email = Steps.signedInAtSettings()
        tap(R.id.settingsSecurity)
        page<SecurityFragment>()
        // The switch shows while the check is off too (only the bound number waits for it).
        assertTrue(AppLaunch.onScreen(view<View>(R.id.security_verify_phone)))
        tap(R.id.security_verify_phone)
        page<VerifyPhoneFragment>()
        // The server's default country gives the prefix; the flag opens the picker with the prefixes.
        assertTrue(AppLaunch.runUntil(10_000) { text(R.id.verify_phone_prefix) == "1" })
        tap(R.id.verify_phone_flag)
        page<CountryListFragment>()
        val list = view<RecyclerView>(R.id.countryList)
        assertTrue(AppLaunch.runUntil(10_000) { list.childCount > 0 })
        val germany = (0 until list.childCount).map { list.getChildAt(it) }.first { it.findViewById<TextView>(R.id.item_country_name).text == "Germany" }
        assertEquals("49", germany.findViewById<TextView>(R.id.item_country_prefix).text)
        tapIn(germany)
        page<VerifyPhoneFragment>()
        assertEquals("49", text(R.id.verify_phone_prefix))

        refused(R.id.verify_phone_next, R.string.enter_phone_num)
        type(R.id.verify_phone_number, "1512")
        refused(R.id.verify_phone_send_code, R.string.incorrect_phone_number)
        refused(R.id.verify_phone_next, R.string.enter_sms_code_please)
        type(R.id.verify_phone_number, "15123456")
        // A request that fails says so; tried again, it goes through.
        AppLaunch.failing("/rest/v1/smsVerify") { refused(R.id.verify_phone_send_code, R.string.try_again_later) }
        tap(R.id.verify_phone_send_code)
        assertTrue(toastShows(string(R.string.code_sent_phone)))
        assertFalse(view<View>(R.id.verify_phone_send_code).isEnabled)
        type(R.id.verify_phone_code, Steps.wrong(AppLaunch.server!!.lastCode("4915123456")!!))
        tap(R.id.verify_phone_next)
        assertTrue(toastShows("Wrong verification code"))
        page<VerifyPhoneFragment>()
        type(R.id.verify_phone_code, AppLaunch.server!!.lastCode("4915123456")!!)
        AppLaunch.failing("/rest/v1/smsCheck") { refused(R.id.verify_phone_next, R.string.try_again_later) }
        tap(R.id.verify_phone_next)

        // Turning the check on takes the e-mail code only: no SMS field yet.
        page<VerifyFragment>()
        assertEquals(View.GONE, view<View>(R.id.verify_sms_layout).visibility)
        refused(R.id.verify_next, R.string.enter_email_code)
        AppLaunch.failing("/rest/v1/emailVerify") { refused(R.id.verify_send_email_code, R.string.try_again_later) }
        tap(R.id.verify_send_email_code)
        type(R.id.verify_email_code, AppLaunch.server!!.lastCode(email)!!)
        AppLaunch.failing("/rest/v1/submitVerifyCode") { refused(R.id.verify_next, R.string.try_again_later) }
        AppLaunch.failing("/rest/v1/smsConfirm") { refused(R.id.verify_next, R.string.try_again_later) }
        // The check used the code: a new one once the minute is over.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61))
        tap(R.id.verify_send_email_code)
        type(R.id.verify_email_code, AppLaunch.server!!.lastCode(email)!!)
        tap(R.id.verify_next)
        assertTrue(toastShows(string(R.string.switch_on_phone)))
        page<SecurityFragment>()
        assertTrue(view<View>(R.id.security_verify_phone).isSelected)
        assertEquals("4915123456", text(R.id.security_phone))

        // Turning it off takes both codes; a new SMS waits out the minute since the last one.
        tap(R.id.security_verify_phone)
        page<VerifyFragment>()
        assertEquals(View.VISIBLE, view<View>(R.id.verify_sms_layout).visibility)
        assertTrue(text(R.id.verify_sms_title), text(R.id.verify_sms_title).endsWith("(4915123456)"))
        assertFalse(view<View>(R.id.verify_send_sms_code).isEnabled)
        tap(R.id.verify_send_email_code)
        type(R.id.verify_email_code, AppLaunch.server!!.lastCode(email)!!)
        refused(R.id.verify_next, R.string.enter_sms_code_please)
        assertTrue(AppLaunch.runUntil(60_000) { view<View>(R.id.verify_send_sms_code).isEnabled })
        AppLaunch.failing("/rest/v1/smsVerify") { refused(R.id.verify_send_sms_code, R.string.try_again_later) }
        tap(R.id.verify_send_sms_code)
        type(R.id.verify_sms_code, AppLaunch.server!!.lastCode("4915123456")!!)
        tap(R.id.verify_next)
        assertTrue(toastShows(string(R.string.switch_off_phone)))
        page<SecurityFragment>()
        assertFalse(view<View>(R.id.security_verify_phone).isSelected)
    }

    private fun refused(button: Int, message: Int) {
        ShadowToast.reset()
        tap(button)
        assertTrue("toast " + string(message), toastShows(string(message)))
    }
}
