package com.valderen.mobiletrader.security

import android.view.View
import com.valderen.mobiletrader.AppLaunch
import com.valderen.mobiletrader.R
import com.valderen.mobiletrader.security.Steps.bindPhone
import com.valderen.mobiletrader.security.Steps.page
import com.valderen.mobiletrader.security.Steps.tap
import com.valderen.mobiletrader.security.Steps.view
import com.valderen.mobiletrader.ui.fragment.IDCountryFragment
import com.valderen.mobiletrader.ui.fragment.VerifyPhoneFragment
import com.valderen.mobiletrader.ui.fragment.VerifyProgressFragment
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

/** Verification status: the steps open one after the other, each row leading to its own step. */
class KycProgressTest : AppTest() {
    @Test
    fun rowsOpenInOrderAndLeadToTheirSteps() {
        Steps.signedInAtSettings()
        tap(R.id.settingsVerify)
        page<VerifyProgressFragment>()
        // A new user: only the phone step is open.
        assertTrue(AppLaunch.screen(), AppLaunch.runUntil(10_000) { view<View>(R.id.progressPhone).isEnabled })
        assertFalse(view<View>(R.id.progressProfile).isEnabled)
        tap(R.id.progressPhone)
        page<VerifyPhoneFragment>()
        bindPhone()
        tap(R.id.verify_phone_back)
        page<VerifyProgressFragment>()
        // Back on the page it reloads: phone done, the personal details open next, the ID step not yet.
        assertTrue(AppLaunch.runUntil(10_000) { view<View>(R.id.progressProfile).isEnabled })
        assertTrue(view<View>(R.id.phoneDoneIcon).isSelected)
        assertFalse(view<View>(R.id.progressPassport).isEnabled)
        tap(R.id.progressProfile)
        page<IDCountryFragment>()
    }
}
