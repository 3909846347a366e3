package com.valderen.mobiletrader.trading

import android.view.View
import android.widget.TextView
import com.valderen.mobiletrader.AppLaunch
import com.valderen.mobiletrader.R
import com.valderen.mobiletrader.account.Steps
import com.valderen.mobiletrader.ViewIds
import com.valderen.mobiletrader.trading.Trade.await
import com.valderen.mobiletrader.trading.Trade.str
import com.valderen.mobiletrader.trading.Trade.tap
import com.valderen.mobiletrader.trading.Trade.text
import com.valderen.mobiletrader.ui.fragment.AccSubHistoryFragment
import com.valderen.mobiletrader.ui.fragment.CtrDetailFragment
import com.valderen.mobiletrader.ui.fragment.PositionDetailFragment
import com.valderen.mobiletrader.ui.fragment.PositionHistoryFragment
import com.valderen.mobiletrader.util.FragmentNavigator
import org.junit.After
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Order history: the three-row menu's spot and contract lists with an order's fills, and the finance list. */
@RunWith(RobolectricTestRunner::class)
class HistoryTest {
    @Test
    fun spotAndContractOrdersOpenTheirFills() {
        val email = Trade.signedIn("1", "USDT", 1000.0)
        Trade.fund(email, "3", "USDT", 1000.0)
        Trade.account(email) { a ->
            trading.createSpot(a, market.get("BTCUSDT"), "BUY", "MARKET", 0.001, 0.0)
            trading.createContract(a, market.get("BTC-SWAP-USDT"), "BUY_OPEN", "MARKET_PRICE", 0.0, 10.0, 5.0)
        }
        // Services' history entry.
        FragmentNavigator.showAccSubHistory()
        val menu = Steps.page<AccSubHistoryFragment>()
        for ((entry, symbol) in listOf(ViewIds.historyCrypto to "BTCUSDT", ViewIds.historyContract to "BTC-SWAP-USDT")) {
            menu.tap(entry)
            val row = Steps.page<PositionHistoryFragment>().await(R.id.item_history_name) as TextView
            assertEquals(symbol, row.text.toString())
            tap(Trade.row(row))
            val detail = Steps.page<CtrDetailFragment>()
            assertEquals(symbol, detail.text(ViewIds.ctrDetailSymbol))
            // One fill, at the order's average price.
            val fill = detail.await(R.id.item_ctr_detail_price) as TextView
            assertEquals(detail.text(ViewIds.ctrDetailAvgPrice).substringBefore(' '), fill.text.toString().substringBefore(' '))
            detail.tap(R.id.title_back)
            Steps.page<PositionHistoryFragment>().tap(R.id.title_back)
        }
    }

    @Test
    fun financeHistoryFromTheAccountTab() {
        val email = Trade.signedIn("4", "USDT", 10_000.0)
        Trade.account(email) { a ->
            trading.closeFinance(a, trading.placeFinance(a, market.get("1001"), 1, 1, 0.1, 100.0, 0.0, 0.0, 0.0), 1)
        }
        val main = AppLaunch.top!!.window.decorView
        main.findViewById<View>(R.id.walk_skip)?.let(Trade::tap)
        tap(main.findViewById(R.id.accountTab))
        tap(main.findViewById(ViewIds.account_history))
        val row = Steps.page<PositionHistoryFragment>().await(R.id.item_fin_history_name) as TextView
        assertEquals("EURUSD", row.text.toString())
        tap(Trade.row(row))
        val detail = Steps.page<PositionDetailFragment>()
        assertEquals(str(R.string.self_closed) + "(" + str(R.string.market_price) + ")", detail.text(ViewIds.position_close_type_value))
    }

    @After
    fun leave() = Steps.closed()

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
