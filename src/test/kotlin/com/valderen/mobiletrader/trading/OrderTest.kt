package com.valderen.mobiletrader.trading

import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.valderen.mobiletrader.AppLaunch
import com.valderen.mobiletrader.R
import com.valderen.mobiletrader.account.Steps
import com.valderen.mobiletrader.markets.Ui
import com.valderen.mobiletrader.trading.Trade.await
import com.valderen.mobiletrader.trading.Trade.str
import com.valderen.mobiletrader.trading.Trade.tap
import com.valderen.mobiletrader.trading.Trade.type
import com.valderen.mobiletrader.ViewIds
import com.valderen.mobiletrader.ui.fragment.OrderFragment
import com.valderen.mobiletrader.ui.fragment.PositionDetailFragment
import com.valderen.mobiletrader.wallet.WalletSteps
import org.junit.After
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import java.util.Locale

/** Placing orders on the order page (reached from the asset page's Buy/Sell) and its list of this asset's orders. */
@RunWith(RobolectricTestRunner::class)
class OrderTest {
    @Test
    @Config(qualifiers = "w360dp-h1000dp")
    fun financeBuyAtMarketOpensAPositionListedBelowTheForm() {
        val email = Trade.signedIn("4", "USDT", 10_000.0)
        val order = Trade.openOrder("Hot", "EURUSD")
        order.type(R.id.order_amount, "0.1")
        order.tap(R.id.order_submit)
        assertEquals(str(R.string.success), Trade.awaitToast(str(R.string.success)))
        val (lot, side, price) = Trade.account(email) { it.positions.single().let { p -> Triple(p.lot, p.side, p.execPrice) } }
        assertEquals(0.1, lot, 1e-9)
        assertEquals(1, side)
        val row = order.await(R.id.item_fin_position_name)
        assertEquals("EURUSD", (row as TextView).text.toString())
        assertEquals(String.format(Locale.US, "Buy, 0.1 Lot @ \$%.5f", price), Trade.row(row).findViewById<TextView>(R.id.item_fin_position_side).text.toString())
        // A limit order placed on the same page is listed below the position: the list lays out all its rows, not
        // those that fit the height the screen leaves it.
        order.tap(R.id.order_limit)
        order.type(R.id.order_price, "0.5")
        order.tap(R.id.order_submit)
        order.await(R.id.item_fin_pending_name)
        assertEquals(2, order.requireView().findViewById<RecyclerView>(R.id.order_positions).childCount)
        // Through the position's page and its asset's, a second order page over this one lists the position and a new limit order.
        tap(Trade.row(order.await(R.id.item_fin_position_name)))
        Steps.page<PositionDetailFragment>().tap(ViewIds.position_top)
        Trade.loaded(Steps.page()).tap(ViewIds.detail_buy)
        val again = Steps.page<OrderFragment>()
        again.await(R.id.item_fin_position_name)
        again.tap(R.id.order_limit)
        again.type(R.id.order_price, "0.5")
        again.tap(R.id.order_submit)
        val list = again.requireView().findViewById<RecyclerView>(R.id.order_positions)
        assertTrue(AppLaunch.screen(), AppLaunch.runUntil(10_000) { list.childCount == 3 })
    }

    @Test
    fun spotLimitBuyFromTheWalletsTradeIsListedAndCancelledFromItsRow() {
        val email = Trade.signedIn("1", "USDT", 1000.0)
        // The crypto account's BTC record page (Wallet tab, crypto accounts): Trade opens the token's symbol.
        Ui.home()
        WalletSteps.accounts()
        WalletSteps.openCoin("BTC").tap(R.id.coin_record_trade)
        val order = Steps.page<OrderFragment>()
        assertEquals("BTCUSDT", order.getAssetOf().id)
        order.tap(R.id.order_limit)
        order.type(R.id.order_price, "1000")
        order.type(R.id.order_amount, "0.01")
        order.tap(R.id.order_submit)
        assertEquals(str(R.string.success), Trade.awaitToast(str(R.string.success)))
        assertEquals("NEW", Trade.account(email) { it.spotOrders.single().status })
        AppLaunch.failing("/crypto/rest/v1/spot/cancel") {
            tap(order.await(R.id.item_crypto_pending_close))
            Trade.confirm()
            assertEquals(str(R.string.try_again_later), Trade.awaitToast(str(R.string.try_again_later)))
        }
        tap(order.await(R.id.item_crypto_pending_close))
        Trade.confirm()
        assertTrue(AppLaunch.runUntil(5000) { Trade.account(email) { it.spotOrders.single().status } == "CANCELED" })
    }

    @Test
    fun contractLongAtMarketOpensAPositionListedWithItsActions() {
        val email = Trade.signedIn("3", "USDT", 1000.0)
        val order = Trade.openOrder("Crypto contracts", "BTC-SWAP-USDT")
        order.type(R.id.order_amount, "10")
        order.tap(R.id.order_submit)
        assertEquals(str(R.string.success), Trade.awaitToast(str(R.string.success)))
        val (long, qty) = Trade.account(email) { it.ctrPositions.single().let { p -> p.isLong to p.qty } }
        assertTrue(long)
        assertEquals(10.0, qty, 0.0)
        assertEquals("BTC-SWAP-USDT", (order.await(R.id.item_ctr_name) as TextView).text.toString())
    }

    @Test
    fun financeOrderChecks() {
        val email = Trade.signedIn("4", "USDT", 10_000.0)
        val order = Trade.openOrder("Hot", "EURUSD")
        // Lots outside the asset's range, then a limit order without a price, are refused on the page.
        order.type(R.id.order_amount, "100")
        order.tap(R.id.order_submit)
        assertEquals(str(R.string.amount_range, "0.01", "50"), Steps.toast())
        order.type(R.id.order_amount, "0.1")
        order.tap(R.id.order_limit)
        order.type(R.id.order_price, "")
        order.tap(R.id.order_submit)
        assertEquals(str(R.string.input_valid_price), Steps.toast())
        // A stop loss above the buying price is refused by the server, whose message is shown.
        order.tap(R.id.order_market)
        order.type(R.id.order_stop_loss, "5")
        order.tap(R.id.order_submit)
        assertEquals("Invalid stop loss price", Trade.awaitToast("Invalid stop loss price"))
        assertTrue(Trade.account(email) { it.positions.isEmpty() })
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
