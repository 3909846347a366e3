package com.valderen.mobiletrader.trading

import android.widget.TextView
import com.valderen.mobiletrader.AppLaunch
import com.valderen.mobiletrader.R
import com.valderen.mobiletrader.account.Steps
import com.valderen.mobiletrader.ViewIds
import com.valderen.mobiletrader.trading.Trade.await
import com.valderen.mobiletrader.trading.Trade.str
import com.valderen.mobiletrader.trading.Trade.tap
import com.valderen.mobiletrader.trading.Trade.type
import com.valderen.mobiletrader.ui.fragment.CtrAdjustFragment
import com.valderen.mobiletrader.ui.fragment.CtrCloseFragment
import com.valderen.mobiletrader.ui.fragment.CtrLimitFragment
import com.valderen.mobiletrader.util.FragmentUtil
import com.valderen.mobiletrader.ui.fragment.OrderFragment
import org.junit.After
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** A contract position's actions from its row on the order page (margin, stop prices, close) and open-order cancel. */
@RunWith(RobolectricTestRunner::class)
class ContractTest {
    /**
     * Set by withLong or by the test itself before last() or any account read. Being lateinit, it
     * throws if read earlier.
     */
    private lateinit var email: String

    /** A signed-in user with a 10-contract BTC-SWAP-USDT long at 5x, on that contract's order page. */
    private fun withLong(): OrderFragment {
        email = Trade.signedIn("3", "USDT", 1000.0)
        // The position is created on the server's side, so the app first sees it when the order
        // page loads.
        Trade.account(email) { a -> trading.createContract(a, market.get("BTC-SWAP-USDT"), "BUY_OPEN", "MARKET_PRICE", 0.0, 10.0, 5.0) }
        return Trade.openOrder("Crypto contracts", "BTC-SWAP-USDT")
    }

    /**
     * The server's current last price, read again on every call, so two calls may differ.
     */
    private fun last() = Trade.account(email) { market.get("BTC-SWAP-USDT").last() }

    @Test
    fun marginAddedToThePosition() {
        val order = withLong()
        // Taken before the change so that the check below can compare against it, with a 1e-9
        // tolerance for the double sum.
        val margin = Trade.account(email) { it.ctrPositions.single().margin }
        tap(order.await(R.id.item_ctr_adjust))
        val adjust = Steps.page<CtrAdjustFragment>()
        // Inside the failing block the confirm is tapped and refused; the second tap below sends
        // the same 5 for real.
        adjust.type(R.id.ctr_adjust_amount, "5")
        // A change that fails says so.
        AppLaunch.failing("/crypto/rest/v1/contract/modifyMargin") {
            adjust.tap(R.id.ctr_adjust_confirm)
            assertEquals(str(R.string.try_again_later), Trade.awaitToast(str(R.string.try_again_later)))
        }
        adjust.tap(R.id.ctr_adjust_confirm)
        assertEquals(str(R.string.success), Trade.awaitToast(str(R.string.success)))
        assertEquals(margin + 5, Trade.account(email) { it.ctrPositions.single().margin }, 1e-9)
    }

    @Test
    fun stopLossAndStopProfitSet() {
        val order = withLong()
        // Stops that fail to load say so, and the page closes.
        AppLaunch.failing("/crypto/rest/v1/contract/stopProfitLoss/get") {
            tap(order.await(R.id.item_ctr_stop_loss))
            assertEquals(str(R.string.network_error), Trade.awaitToast(str(R.string.network_error)))
            // The stop page is left again, so the next tap starts from the order page.
            assertTrue(AppLaunch.runUntil(2000) { FragmentUtil.top is OrderFragment })
        }
        tap(order.await(R.id.item_ctr_stop_loss))
        val limit = Steps.page<CtrLimitFragment>()
        // For example, a last price of 30000 gives a loss of 24000 and a profit of 36000: below
        // and above the price, as a long needs. The values are rounded to whole numbers so the
        // typed text matches the server's doubles exactly.
        val (loss, profit) = Math.round(last() * 0.8).toDouble() to Math.round(last() * 1.2).toDouble()
        // The loss input counts only once its switch is on; the profit pair follows the same
        // order.
        limit.tap(ViewIds.ctrLimitSwitchLoss)
        limit.type(ViewIds.ctrLimitInputLoss, loss.toInt().toString())
        limit.tap(ViewIds.ctrLimitSwitchProfit)
        limit.type(ViewIds.ctrLimitInputProfit, profit.toInt().toString())
        // A save that fails says so.
        AppLaunch.failing("/crypto/rest/v1/contract/stopProfitLoss/set") {
            limit.tap(ViewIds.ctrLimitConfirm)
            assertEquals(str(R.string.try_again_later), Trade.awaitToast(str(R.string.try_again_later)))
        }
        limit.tap(ViewIds.ctrLimitConfirm)
        assertEquals(str(R.string.success), Trade.awaitToast(str(R.string.success)))
        assertEquals(loss to profit, Trade.account(email) { it.ctrPositions.single().let { p -> p.sl to p.tp } })
        // Both switched off cancels them; a cancel that fails says so too.
        tap(order.await(R.id.item_ctr_stop_loss))
        val again = Steps.page<CtrLimitFragment>()
        // Tapping both switches again turns them off, so confirm sends the cancel path rather than
        // the set path.
        again.tap(ViewIds.ctrLimitSwitchLoss)
        again.tap(ViewIds.ctrLimitSwitchProfit)
        AppLaunch.failing("/crypto/rest/v1/contract/stopProfitLoss/cancel") {
            again.tap(ViewIds.ctrLimitConfirm)
            assertEquals(str(R.string.try_again_later), Trade.awaitToast(str(R.string.try_again_later)))
        }
        again.tap(ViewIds.ctrLimitConfirm)
        assertEquals(str(R.string.success), Trade.awaitToast(str(R.string.success)))
        // A cancel leaves both stop prices at 0.0 on the server.
        assertEquals(0.0 to 0.0, Trade.account(email) { it.ctrPositions.single().let { p -> p.sl to p.tp } })
    }

    @Test
    fun positionClosedAtMarket() {
        val order = withLong()
        tap(order.await(R.id.item_ctr_close))
        // The page starts at market price with the whole closable amount.
        Steps.page<CtrCloseFragment>().tap(R.id.ctr_close_confirm)
        // The close page starts at market price with the whole closable amount, so confirm alone
        // closes all 10.
        assertEquals(str(R.string.success), Trade.awaitToast(str(R.string.success)))
        assertTrue(Trade.account(email) { it.ctrPositions.isEmpty() })
        // The row disappears only once the app reloads its positions, given up to 5 s.
        assertTrue(AppLaunch.runUntil(5000) { Trade.views(order.requireView(), R.id.item_ctr_name).isEmpty() })
    }

    @Test
    fun openOrderCancelledFromItsRow() {
        email = Trade.signedIn("3", "USDT", 1000.0)
        // With no position, this places a limit buy at half the last price (e.g. 30000 gives
        // 15000), so it stays open instead of filling.
        Trade.account(email) { a -> trading.createContract(a, market.get("BTC-SWAP-USDT"), "BUY_OPEN", "INPUT", Math.round(last() / 2).toDouble(), 10.0, 5.0) }
        val order = Trade.openOrder("Crypto contracts", "BTC-SWAP-USDT")
        AppLaunch.failing("/crypto/rest/v1/contract/cancel") {
            tap(order.await(R.id.item_pending_close))
            // The cancel asks for confirmation before any request is sent.
            Trade.confirm()
            assertEquals(str(R.string.try_again_later), Trade.awaitToast(str(R.string.try_again_later)))
        }
        tap(order.await(R.id.item_pending_close))
        Trade.confirm()
        assertEquals(str(R.string.success), Trade.awaitToast(str(R.string.success)))
        assertEquals("CANCELED", Trade.account(email) { it.ctrOrders.single().status })
    }

    @Test
    fun contractFormChecks() {
        val order = withLong()
        // More margin than is available, or more contracts than are closable, leaves confirm off.
        tap(order.await(R.id.item_ctr_adjust))
        val adjust = Steps.page<CtrAdjustFragment>()
        // 5000 exceeds the 1000 USDT funded, so confirm stays disabled and nothing is sent.
        adjust.type(R.id.ctr_adjust_amount, "5000")
        assertFalse(adjust.requireView().findViewById<TextView>(R.id.ctr_adjust_confirm).isEnabled)
        adjust.tap(R.id.title_back)
        tap(order.await(R.id.item_ctr_close))
        val close = Steps.page<CtrCloseFragment>()
        // One more than the 10 contracts held.
        close.type(R.id.ctr_close_amount, "11")
        assertFalse(close.requireView().findViewById<TextView>(R.id.ctr_close_confirm).isEnabled)
        close.tap(R.id.title_back)
        // A stop price switched on but empty is refused on the page; one above a long's price by the server.
        tap(order.await(R.id.item_ctr_stop_loss))
        val limit = Steps.page<CtrLimitFragment>()
        limit.tap(ViewIds.ctrLimitSwitchLoss)
        limit.type(ViewIds.ctrLimitInputLoss, "")
        // The page refuses this itself, so the toast is read at once with Steps.toast, without
        // waiting.
        limit.tap(ViewIds.ctrLimitConfirm)
        assertEquals(str(R.string.input_valid_price), Steps.toast())
        // 1.2 times the last price is above a long's price; the page lets it through and the
        // server refuses it.
        limit.type(ViewIds.ctrLimitInputLoss, Math.round(last() * 1.2).toString())
        limit.tap(ViewIds.ctrLimitConfirm)
        assertEquals("Invalid stop loss price", Trade.awaitToast("Invalid stop loss price"))
        // The refused stop leaves the server's stop loss unset, at 0.0.
        assertEquals(0.0, Trade.account(email) { it.ctrPositions.single().sl }, 0.0)
    }

    @After
    fun leave() = Steps.closed()

    /**
     * One server serves every test in the class.
     */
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
