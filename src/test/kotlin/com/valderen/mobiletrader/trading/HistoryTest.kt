package com.valderen.mobiletrader.trading

import android.view.View
import android.widget.TextView
import com.valderen.mobiletrader.AppLaunch
import com.valderen.mobiletrader.R
import com.valderen.mobiletrader.account.Steps
import com.valderen.mobiletrader.markets.Ui
import com.valderen.mobiletrader.core.AppSession
import com.valderen.mobiletrader.server.now
import com.valderen.mobiletrader.ViewIds
import com.valderen.mobiletrader.trading.Trade.await
import com.valderen.mobiletrader.trading.Trade.str
import com.valderen.mobiletrader.trading.Trade.tap
import com.valderen.mobiletrader.trading.Trade.text
import com.valderen.mobiletrader.ui.fragment.AccSubHistoryFragment
import com.valderen.mobiletrader.ui.fragment.CtrDetailFragment
import com.valderen.mobiletrader.ui.fragment.PositionDetailFragment
import com.valderen.mobiletrader.ui.fragment.PositionHistoryFragment
import org.junit.After
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.math.RoundingMode
import java.util.Locale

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
        // What the market buy spent, in USDT.
        val spent = Trade.account(email) { it.spotOrders.single().let { o -> o.qty * o.avgPrice } }
        // Home's Services grid, its order history entry.
        Ui.tap(Ui.find<View>(R.id.homeServices, Ui.home().requireView())!!)
        Ui.tap(str(R.string.history_order))
        val menu = Steps.page<AccSubHistoryFragment>()
        for ((entry, symbol) in listOf(ViewIds.historyCrypto to "BTCUSDT", ViewIds.historyContract to "BTC-SWAP-USDT")) {
            val spot = entry == ViewIds.historyCrypto
            menu.tap(entry)
            val row = Steps.page<PositionHistoryFragment>().await(R.id.item_history_name) as TextView
            assertEquals(symbol, row.text.toString())
            // A market buy's amount is in the quote token (its label's unit), a contract order's in contracts.
            val amount = Trade.row(row).findViewById<TextView>(R.id.item_history_amount).text.toString()
            if (spot) assertEquals(spent, amount.toDouble(), 1e-6) else assertEquals("10", amount)
            // A detail that fails to load says so.
            if (spot) AppLaunch.failing("/crypto/rest/v1/spot/detail") {
                tap(Trade.row(row))
                assertEquals(str(R.string.network_error), Trade.awaitToast(str(R.string.network_error)))
                Steps.page<CtrDetailFragment>().tap(R.id.title_back)
            }
            tap(Trade.row(row))
            val detail = Steps.page<CtrDetailFragment>()
            assertEquals(symbol, detail.text(ViewIds.ctrDetailSymbol))
            // One fill, at the order's average price.
            val fill = detail.await(R.id.item_ctr_detail_price) as TextView
            assertEquals(detail.text(ViewIds.ctrDetailAvgPrice).substringBefore(' '), fill.text.toString().substringBefore(' '))
            // A spot fill's total is its quantity at its price; a contract fill shows its P/L instead.
            val total = Trade.row(fill).findViewById<TextView>(R.id.item_ctr_detail_total)
            assertEquals(spot, (total.parent as View).isShown)
            if (spot) assertEquals(spent, total.text.toString().substringBefore(' ').toDouble(), 0.01)
            // To the eighth decimal: the fill's quantity times its price, as the row shows them.
            val shown = { id: Int -> Trade.row(fill).findViewById<TextView>(id).text.toString().substringBefore(' ').toBigDecimal() }
            if (spot) assertEquals((shown(R.id.item_ctr_detail_amount) * shown(R.id.item_ctr_detail_price)).setScale(8, RoundingMode.HALF_UP).toPlainString(),
                total.text.toString().substringBefore(' '))
            detail.tap(R.id.title_back)
            Steps.page<PositionHistoryFragment>().tap(R.id.title_back)
        }
    }

    @Test
    fun financeHistoryFromTheAccountTab() {
        val email = Trade.signedIn("4", "USDT", 10_000.0)
        // A USDJPY buy limit at 131.25 cancelled (as the cancel request does), then a USDJPY buy closed at market.
        val open = Trade.account(email) { a ->
            trading.placeFinance(a, market.get("1003"), 1, 2, 0.1, 100.0, 131.25, 0.0, 0.0).let { o -> a.pending.remove(o); o.status = 3; o.closeTime = now() - 1000; a.history += o }
            trading.placeFinance(a, market.get("1003"), 1, 1, 0.1, 100.0, 0.0, 0.0, 0.0).also { trading.closeFinance(a, it, 1) }.execPrice
        }
        // The yen's sign comes with the currency rates, loaded a few seconds after the start.
        check(AppLaunch.runUntil(10_000) { AppSession.curRates != null })
        Ui.home()
        Ui.tab(R.id.accountTab)
        tap(Steps.view(ViewIds.account_history))
        val list = Steps.page<PositionHistoryFragment>()
        list.await(R.id.item_fin_history_name)
        val rows = Trade.views(list.requireView(), R.id.item_fin_history_side).map { (it as TextView).text.toString() }
        assertEquals(listOf(String.format(Locale.US, "Buy, 0.1 Lot @ ¥%.3f", open), "Buy, 0.1 Lot @ ¥131.250"), rows)
        val row = Trade.row(list.await(R.id.item_fin_history_name))
        val pl = { v: TextView -> v.text.toString().substringBefore("\n").replace("$", "").toDouble() }
        val recorded = pl(row.findViewById(R.id.item_fin_history_pl_value))
        tap(row)
        val detail = Steps.page<PositionDetailFragment>()
        assertEquals(str(R.string.self_closed) + "(" + str(R.string.market_price) + ")", detail.text(ViewIds.position_close_type_value))
        // The P/L at the close price, as the row's (the yen's rate is the one loaded at the start).
        assertEquals(recorded, pl(detail.requireView().findViewById(ViewIds.position_pl_value)), 0.011)
        // The cancelled order's page shows the price it was placed at.
        detail.tap(R.id.title_back)
        tap(Trade.row(Trade.views(list.requireView(), R.id.item_fin_history_name)[1]))
        val cancelled = Steps.page<PositionDetailFragment>()
        assertEquals(str(R.string.limit_price) to "¥131.250", cancelled.text(ViewIds.position_open_price_title) to cancelled.text(ViewIds.position_open_price_value))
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
