/*
 * Follows a mining reward from a trade to the screen. With no trades, the log shows its empty
 * view, and a failed log request shows a network error. After a deposit and one closed 0.1-lot
 * EURUSD trade, the log lists one reward of 1.00000000, and that reward's detail names the order.
 * Between these steps, requestPage() is called on the page on top before mining_log is tapped
 * again. The server runs once for the class.
 */
package com.valderen.mobiletrader.programs

import com.valderen.mobiletrader.AppLaunch
import com.valderen.mobiletrader.R
import com.valderen.mobiletrader.programs.ProgramSteps.rows
import com.valderen.mobiletrader.programs.ProgramSteps.tap
import com.valderen.mobiletrader.programs.ProgramSteps.tapRow
import com.valderen.mobiletrader.programs.ProgramSteps.text
import com.valderen.mobiletrader.ui.fragment.MiningLogDetailFragment
import com.valderen.mobiletrader.ui.fragment.MiningLogFragment
import com.valderen.mobiletrader.util.FragmentUtil
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Mining: Account "Mining rewards" → Mining → MiningLog → MiningLogDetail. */
@RunWith(RobolectricTestRunner::class)
class MiningTest {
    @Test
    fun aClosedTradeEarnsAMiningRewardListedWithItsOrder() {
        val email = ProgramSteps.signedIn()
        tap(R.id.account_mining)
        tap(R.id.mining_log)
        // No trade yet: the empty view.
        ProgramSteps.await("the empty log") { FragmentUtil.top is MiningLogFragment && AppLaunch.screen().contains("No records") }
        FragmentUtil.top!!.requestPage()
        // A log that fails to load says so.
        AppLaunch.failing("/od/rest/v1/getOdRecord") {
            tap(R.id.mining_log)
            ProgramSteps.await("the network error") { FragmentUtil.top is MiningLogFragment && AppLaunch.screen().contains("Network error, please try again") }
        }
        FragmentUtil.top!!.requestPage()

        AccountActivity.deposit(email, 1000.0)
        AccountActivity.trade(email, 0.1)
        tap(R.id.mining_log)
        ProgramSteps.await("the reward row") { FragmentUtil.top is MiningLogFragment && rows(R.id.mexRecyclerView).size == 1 }
        // The single closed trade gives a total of "1", the same figure as the one row's
        // 1.00000000.
        assertEquals("1", text(R.id.miningTotalTV))
        val row = rows(R.id.mexRecyclerView)[0]
        // Only the row's first and last texts are checked, the kind of reward and its amount, so
        // any text between them is ignored.
        assertTrue(row, row.startsWith("Trading reward") && row.endsWith("1.00000000"))

        tapRow(R.id.mexRecyclerView, 0)
        ProgramSteps.await("the reward's details") {
            // The detail quotes the order, with the 0.1 lot shown to eight decimals.
            FragmentUtil.top is MiningLogDetailFragment && AppLaunch.screen().contains("\"EURUSD, Close long, 0.10000000 Lot\"")
        }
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
