package com.valderen.mobiletrader.trading

import com.valderen.mobiletrader.AppLaunch
import com.valderen.mobiletrader.R
import com.valderen.mobiletrader.trading.Trade.await
import com.valderen.mobiletrader.trading.Trade.str
import com.valderen.mobiletrader.trading.Trade.tap
import com.valderen.mobiletrader.trading.Trade.type
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Placing orders on the order page (reached from the asset page's Buy/Sell) and its list of this asset's orders. */
@RunWith(RobolectricTestRunner::class)
class OrderTest {
    @Test
    fun financeBuyAtMarketOpensAPositionListedBelowTheForm() {
        val email = Trade.signedIn("4", "USDT", 10_000.0)
        val order = Trade.openOrder("1001")
        order.type(R.id.order_amount, "0.1")
        order.tap(R.id.order_submit)
        assertEquals(str(R.string.success), Trade.awaitToast(str(R.string.success)))
        val (lot, side) = Trade.account(email) { it.positions.single().let { p -> p.lot to p.side } }
        assertEquals(0.1, lot, 1e-9)
        assertEquals(1, side)
        val row = order.await(R.id.item_fin_position_name)
        assertEquals("EURUSD", (row as android.widget.TextView).text.toString())
    }

    @Test
    fun spotLimitBuyIsListedAndCancelledFromItsRow() {
        val email = Trade.signedIn("1", "USDT", 1000.0)
        val order = Trade.openOrder("BTCUSDT")
        order.tap(R.id.order_limit)
        order.type(R.id.order_price, "1000")
        order.type(R.id.order_amount, "0.01")
        order.tap(R.id.order_submit)
        assertEquals(str(R.string.success), Trade.awaitToast(str(R.string.success)))
        assertEquals("NEW", Trade.account(email) { it.spotOrders.single().status })
        tap(order.await(R.id.item_crypto_pending_close))
        Trade.confirm()
        assertTrue(AppLaunch.runUntil(5000) { Trade.account(email) { it.spotOrders.single().status } == "CANCELED" })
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
