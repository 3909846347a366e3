/*
 * Stakes 200 USDT right after login. 500 USDT moved into the crypto account show as the order
 * page's available amount. A failed product-list load shows a toast. On the order page, an amount
 * of 50 fails the 100-to-500 range check, and confirming without the terms ticked asks for them.
 * Ticked and confirmed, the stake reaches the server's store, is listed under the form and leaves
 * 300 available. The server starts once for the class.
 */
package com.valderen.mobiletrader.programs

import android.view.View
import android.widget.EditText
import com.valderen.mobiletrader.AppLaunch
import com.valderen.mobiletrader.R
import com.valderen.mobiletrader.Users
import com.valderen.mobiletrader.account.Steps.tap
import com.valderen.mobiletrader.account.Steps.toast
import com.valderen.mobiletrader.markets.Ui
import com.valderen.mobiletrader.programs.ProgramSteps.await
import com.valderen.mobiletrader.programs.ProgramSteps.rows
import com.valderen.mobiletrader.programs.ProgramSteps.tapRow
import com.valderen.mobiletrader.programs.ProgramSteps.text
import com.valderen.mobiletrader.programs.ProgramSteps.view
import com.valderen.mobiletrader.server.Acct
import com.valderen.mobiletrader.ui.fragment.StakeOrderFragment
import com.valderen.mobiletrader.util.FragmentUtil
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Staking, right after login: Home's Services grid → StakeFragment → StakeOrderFragment. */
@RunWith(RobolectricTestRunner::class)
class StakeTest {
    @Test
    fun stakingChecksTheRangeAndTheTermsThenLocksTheAmount() {
        Ui.start()
        val email = Users.signIn()
        AccountActivity.transferIn(email, Acct.CRYPTO, 500.0)
        Ui.tap(Ui.find<View>(R.id.homeServices)!!)
        // A list that fails to load says so.
        AppLaunch.failing("/staking/rest/v1/allStake") {
            Ui.tap("Staking")
            await("the failure toast") { toast() == AppLaunch.top!!.getString(R.string.network_error) }
        }
        AppLaunch.top!!.onBackPressed()
        Ui.tap("Staking")
        await("the staking products") { rows(R.id.stake_list).size == 2 }
        tapRow(R.id.stake_list, 0)
        await("the order page") { FragmentUtil.top is StakeOrderFragment }
        // The regex drops a decimal part that is all zeros before a space, so "500.00 USDT" and
        // "500 USDT" both compare equal.
        assertEquals("Available 500 USDT", text(R.id.stake_available).replace(Regex("\\.0+ "), " "))

        val amount = view(R.id.stake_amount) as EditText
        // Setting the text alone brings the range toast, with no tap, since 50 lies below the
        // lower bound of 100.
        amount.setText("50")
        assertEquals("The amount must be between 100 and 500", toast())
        amount.setText("200")
        tap(R.id.stake_confirm)
        assertEquals("Please agree to the staking terms", toast())
        tap(R.id.stake_agreement)
        tap(R.id.stake_confirm)
        val stakes = AppLaunch.server!!.store.userByEmail(email)!!.real.stakes
        // The list is read under the store's lock, the same lock that the helpers in
        // AccountActivity take while they change the store.
        await("the stake recorded") { synchronized(AppLaunch.server!!.store) { stakes.size == 1 } }
        assertEquals(200.0, stakes[0].amount, 0.0)
        // The page lists the new stake under the form, and says it went through.
        await("my stake listed") { rows(R.id.stake_rv).size == 1 }
        // 500 − 200 = 300 is left available after the stake.
        await("the amount left available") { text(R.id.stake_available).replace(Regex("\\.0+ "), " ") == "Available 300 USDT" }
        // A further second is given before the success toast is read.
        AppLaunch.runUntil(1_000)
        assertEquals("Successful", toast())
    }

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
