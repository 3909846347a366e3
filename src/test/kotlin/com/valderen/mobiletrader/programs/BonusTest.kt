/*
 * Drives the deposit bonus through the app on Robolectric. A signed-in user's deposit makes one
 * bonus row. Tapping its claim button opens a dialog, and the claim changes the bonus's state on
 * the server's store. Two closed trades then show as lots on the bonus's detail page. The test
 * holds the store's bonus object from before the claim, so its state, amount and lots are checked
 * against what the screens show. The server starts once before the class's tests and stops after
 * them.
 */
package com.valderen.mobiletrader.programs

import androidx.recyclerview.widget.RecyclerView
import com.valderen.mobiletrader.AppLaunch
import com.valderen.mobiletrader.R
import com.valderen.mobiletrader.account.Steps.tap
import com.valderen.mobiletrader.account.Steps.tapIn
import com.valderen.mobiletrader.programs.ProgramSteps.await
import com.valderen.mobiletrader.programs.ProgramSteps.rows
import com.valderen.mobiletrader.programs.ProgramSteps.text
import com.valderen.mobiletrader.programs.ProgramSteps.view
import com.valderen.mobiletrader.ui.fragment.BonusDetailFragment
import com.valderen.mobiletrader.ui.fragment.BonusFragment
import com.valderen.mobiletrader.util.FragmentUtil
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog

/** Deposit bonus: a first deposit earns a bonus, claimed on Account "Bonus" → BonusFragment. */
@RunWith(RobolectricTestRunner::class)
class BonusTest {
    @Test
    fun aDepositBonusIsClaimedFromTheBonusPage() {
        val email = ProgramSteps.signedIn()
        AccountActivity.deposit(email, 1000.0)
        tap(R.id.account_bonus)
        await("the bonus row") { FragmentUtil.top is BonusFragment && rows(R.id.bonus_list).size == 1 }
        // Read after the row appears, so single() passes only if the deposit made exactly one
        // bonus. The same object is read again for the state and the figures below.
        val bonus = AppLaunch.server!!.store.userByEmail(email)!!.real.bonuses.single()
        tapIn((view(R.id.bonus_list) as RecyclerView).getChildAt(0).findViewById(R.id.item_bonus_claim))
        await("the claim dialog") { AppLaunch.screen().contains("dialog:") }
        // Checked while the dialog is still up, before its OK is tapped, so the claim has already
        // changed the state on the server.
        assertEquals(1, bonus.state)
        assertTrue(AppLaunch.screen(), rows(R.id.bonus_list).size == 1)

        // The claimed bonus's row opens its detail: the amount, its state and the lots beside the progress ring.
        tapIn(ShadowDialog.getLatestDialog().findViewById(R.id.dialog_claim_ok))
        // Two trades count 0.45 lots towards it; the page opened again lists it afresh.
        AccountActivity.trade(email, 0.1)
        // 0.1 + 0.35 = 0.45, the figure the lots text must end with below.
        AccountActivity.trade(email, 0.35)
        tap(R.id.bonus_back)
        tap(R.id.account_bonus)
        await("the bonus row again") { FragmentUtil.top is BonusFragment && rows(R.id.bonus_list).size == 1 }
        tapIn((view(R.id.bonus_list) as RecyclerView).getChildAt(0))
        await("the bonus detail") { FragmentUtil.top is BonusDetailFragment }
        for (id in listOf(R.id.amount_text, R.id.status_text, R.id.lots_text)) assertTrue(AppLaunch.screen(), AppLaunch.onScreen(view(id)))
        // toInt() drops the fraction, so the amount text must show only the whole-number part.
        assertEquals(bonus.amount.toInt().toString(), text(R.id.amount_text))
        assertTrue(text(R.id.lots_text), text(R.id.lots_text).contains(": " + bonus.oriLot.toInt()))
        assertTrue(text(R.id.lots_text), text(R.id.lots_text).endsWith(": 0.45"))
        // Its trades that fail to load say so.
        AppLaunch.top!!.onBackPressed()
        // Only this path fails, so the bonus list loads as usual and just the detail's trade
        // records fail.
        AppLaunch.failing("/bonus/rest/v1/relatedTradeRecord") {
            tapIn((view(R.id.bonus_list) as RecyclerView).getChildAt(0))
            await("the network error") { FragmentUtil.top is BonusDetailFragment && AppLaunch.screen().contains("Network error, please try again") }
        }
    }

    companion object {
        /**
         * One server serves every test in the class; the server is stopped once after the last
         * test.
         */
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
