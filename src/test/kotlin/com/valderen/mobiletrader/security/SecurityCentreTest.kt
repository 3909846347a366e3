package com.valderen.mobiletrader.security

import android.view.View
import com.valderen.mobiletrader.R
import com.valderen.mobiletrader.security.Steps.page
import com.valderen.mobiletrader.security.Steps.string
import com.valderen.mobiletrader.security.Steps.tap
import com.valderen.mobiletrader.security.Steps.text
import com.valderen.mobiletrader.security.Steps.toastShows
import com.valderen.mobiletrader.security.Steps.view
import com.valderen.mobiletrader.ui.fragment.SecurityFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

/** The security centre: the masked e-mail, the switches' states, and the rows it shows. */
class SecurityCentreTest : AppTest() {
    @Test
    fun showsTheAccountsSecurityState() {
        val email = Steps.signedInAtSettings()
        tap(R.id.settingsSecurity)
        page<SecurityFragment>()
        assertEquals(email.take(2) + "****@mail.example", text(R.id.security_email))
        // E-mail checks are always on.
        assertTrue(view<View>(R.id.security_verify_email).isSelected)
        tap(R.id.security_verify_email)
        assertTrue(toastShows(string(R.string.email_must_on)))
        // No phone check yet. The authenticator and fund PIN rows show; the fingerprint switch shows only on a
        // device with a reader and an enrolled finger (none under Robolectric).
        assertFalse(view<View>(R.id.security_verify_phone).isSelected)
        assertEquals(View.GONE, view<View>(R.id.security_phone_layout).visibility)
        assertTrue(view<View>(R.id.security_verify_google).isShown && view<View>(R.id.security_fund_pwd).isShown)
        assertEquals(View.GONE, view<View>(R.id.security_verify_print).visibility)
    }
}
