package com.valderen.mobiletrader.trading

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.valderen.mobiletrader.AppLaunch
import com.valderen.mobiletrader.R
import com.valderen.mobiletrader.account.Steps
import com.valderen.mobiletrader.markets.Ui
import com.valderen.mobiletrader.ViewIds
import com.valderen.mobiletrader.trading.Trade.await
import com.valderen.mobiletrader.trading.Trade.str
import com.valderen.mobiletrader.trading.Trade.tap
import com.valderen.mobiletrader.trading.Trade.text
import com.valderen.mobiletrader.trading.Trade.type
import com.valderen.mobiletrader.ui.activity.MainActivity
import com.valderen.mobiletrader.ui.fragment.HomeFragment
import com.valderen.mobiletrader.ui.fragment.OrderFragment
import com.valderen.mobiletrader.ui.fragment.PositionDetailFragment
import com.valderen.mobiletrader.ui.widget.ShareDialog
import org.junit.After
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import java.util.Locale

/** Finance positions and pending orders: Home's Positions tab, the order page's rows, the detail page's SL/TP. */
@RunWith(RobolectricTestRunner::class)
class PositionsTest {
    /** A signed-in user with a EURUSD buy of 0.1 lot and a EURUSD buy limit at 0.5 (never reached). */
    private fun userWithPositionAndOrder(): String {
        val email = Trade.signedIn("4", "USDT", 10_000.0)
        Trade.account(email) { a ->
            trading.placeFinance(a, market.get("1001"), 1, 1, 0.1, 100.0, 0.0, 0.0, 0.0)
            trading.placeFinance(a, market.get("1001"), 1, 2, 0.2, 100.0, 0.5, 0.0, 0.0)
        }
        return email
    }

    @Test
    fun homePositionsTabListsThemAndOpensTheAsset() {
        val email = userWithPositionAndOrder()
        val main = Ui.home().requireView()
        Ui.tap(str(R.string.positions))
        AppLaunch.runUntil(10_000) { Trade.views(main, R.id.item_fin_pending_name).isNotEmpty() }
        // The pending order's row on screen, and the position's below it in the same list.
        val row = Trade.row(Trade.views(main, R.id.item_fin_pending_name).firstOrNull() ?: error(AppLaunch.screen()))
        assertEquals("EURUSD", (row.findViewById<TextView>(R.id.item_fin_pending_name)).text.toString())
        val list = row.parent as RecyclerView
        assertEquals(2, list.adapter!!.itemCount)
        // The order's row is labelled as an order, the position's (scrolled to) with its opening price and its P/L.
        val text = { r: View, id: Int -> r.findViewById<TextView>(id).text.toString() }
        assertEquals(listOf(str(R.string.pending_limit_price), str(R.string.amount), str(R.string.pending_order_time), "\$0.50000"),
            listOf(R.id.item_fin_pending_price, R.id.item_fin_pending_quantity, R.id.item_fin_pending_time, R.id.item_fin_pending_price_value).map { text(row, it) })
        list.scrollToPosition(1)
        check(AppLaunch.runUntil(5000) { list.findViewHolderForAdapterPosition(1) != null })
        val position = list.findViewHolderForAdapterPosition(1)!!.itemView
        val open = Trade.account(email) { it.positions.single().execPrice }
        assertEquals(listOf(str(R.string.open_price), str(R.string.p_l), "Buy \u2022 100x", "\$" + String.format(Locale.US, "%.5f", open)),
            listOf(R.id.item_fin_pending_price, R.id.item_fin_pending_time, R.id.item_fin_pending_side, R.id.item_fin_pending_price_value).map { text(position, it) })
        // P/L and its rate of the margin, also once the quotes have moved it.
        val pl = { text(position, R.id.item_fin_pending_time_value) }
        val first = pl()
        AppLaunch.runUntil(5000) { pl() != first }
        assertTrue(pl(), Regex("-?[\\d,]+\\.\\d\\d \\(-?[\\d,]+\\.\\d\\d%\\)").matches(pl()))
        tap(position)
        val detail = Trade.loaded(Steps.page())
        assertEquals("Euro / US Dollar", detail.text(R.id.title_left))
        // The position closed on the asset's order page is gone from the tab's list when the user is back.
        detail.tap(ViewIds.detail_buy)
        val order = Steps.page<OrderFragment>()
        tap(order.await(R.id.item_fin_position_close))
        Trade.confirm()
        assertTrue(AppLaunch.runUntil(5000) { Trade.account(email) { it.positions.isEmpty() } })
        repeat(2) { (AppLaunch.top as MainActivity).onBackPressed(); AppLaunch.runUntil(800) }
        Steps.page<HomeFragment>()
        assertTrue(AppLaunch.screen(), AppLaunch.runUntil(10_000) { list.adapter!!.itemCount == 1 })
    }

    @Test
    fun positionClosedAndOrderCancelledFromTheirRowsAfterConfirm() {
        val email = userWithPositionAndOrder()
        val order = Trade.openOrder("Hot", "EURUSD")
        // The start-up config has a share URL: the share icon shows the poster.
        tap(order.await(R.id.item_fin_position_share))
        val share = ShadowDialog.getLatestDialog()
        assertTrue(share is ShareDialog && share.isShowing)
        share.dismiss()
        tap(order.await(R.id.item_fin_position_close))
        Trade.confirm()
        assertTrue(AppLaunch.runUntil(5000) { Trade.account(email) { it.positions.isEmpty() && it.history.size == 1 } })
        // No toast for a close (none on the detail page either): the row leaves the list once it has reloaded.
        assertTrue(AppLaunch.runUntil(5000) { Trade.views(order.requireView(), R.id.item_fin_position_name).isEmpty() })
        // The order's row gives its amount's unit with its label.
        assertEquals(str(R.string.amount) + "(Lot)", Trade.row(order.await(R.id.item_fin_pending_close)).findViewById<TextView>(R.id.item_fin_pending_quantity).text.toString())
        // A cancel that fails says so, from the row and from the order's detail page.
        AppLaunch.failing("/rest/v1/cancelOrder") {
            tap(order.await(R.id.item_fin_pending_close))
            Trade.confirm()
            assertEquals(str(R.string.try_again_later), Trade.awaitToast(str(R.string.try_again_later)))
            tap(Trade.row(order.await(R.id.item_fin_pending_close)))
            val detail = Steps.page<PositionDetailFragment>()
            detail.tap(ViewIds.position_close)
            Trade.confirm()
            assertEquals(str(R.string.try_again_later), Trade.awaitToast(str(R.string.try_again_later)))
            detail.tap(R.id.title_back)
        }
        tap(order.await(R.id.item_fin_pending_close))
        Trade.confirm()
        assertEquals(str(R.string.order_canceled), Trade.awaitToast(str(R.string.order_canceled)))
        assertEquals(listOf(2, 3), Trade.account(email) { it.history.map { o -> o.status } })
        assertTrue(AppLaunch.runUntil(5000) { Trade.views(order.requireView(), R.id.item_fin_pending_name).isEmpty() })
    }

    @Test
    fun stopLossAndTakeProfitSavedOnTheDetailPage() {
        val email = userWithPositionAndOrder()
        val detail = openPositionDetail()
        // Switching them on presets prices half the margin away from the current price.
        detail.tap(ViewIds.position_switch_loss)
        detail.tap(ViewIds.position_switch_profit)
        val loss = detail.text(ViewIds.position_input_loss).toDouble()
        val profit = detail.text(ViewIds.position_input_profit).toDouble()
        // Plus on an emptied field starts it again at that price, not at a sum of money.
        detail.type(ViewIds.position_input_loss, "")
        detail.tap(ViewIds.position_loss_plus)
        assertEquals(loss, detail.text(ViewIds.position_input_loss).toDouble(), loss * 0.01)
        detail.type(ViewIds.position_input_loss, loss.toString())
        detail.tap(ViewIds.position_confirm)
        Trade.confirm()
        assertEquals(str(R.string.success), Trade.awaitToast(str(R.string.success)))
        assertEquals(loss to profit, Trade.account(email) { it.positions.single().let { p -> p.sl to p.tp } })
    }

    @Test
    fun stopsOutsideTheirRangeAreRefusedBeforeSaving() {
        val email = userWithPositionAndOrder()
        val detail = openPositionDetail()
        detail.tap(ViewIds.position_switch_loss)
        detail.type(ViewIds.position_input_loss, "5")
        detail.tap(ViewIds.position_confirm)
        assertEquals(str(R.string.valid_loss), Steps.toast())
        detail.type(ViewIds.position_input_loss, "1")
        detail.tap(ViewIds.position_switch_profit)
        detail.type(ViewIds.position_input_profit, "0.5")
        detail.tap(ViewIds.position_confirm)
        assertEquals(str(R.string.valid_profit), Steps.toast())
        assertTrue(ShadowDialog.getShownDialogs().none { it.isShowing && it.findViewById<View>(R.id.dialog_btn_right) != null })
        assertEquals(0.0 to 0.0, Trade.account(email) { it.positions.single().let { p -> p.sl to p.tp } })
    }

    /** The position's row on its asset's order page opens its detail page. */
    private fun openPositionDetail(): PositionDetailFragment {
        tap(Trade.row(Trade.openOrder("Hot", "EURUSD").await(R.id.item_fin_position_name)))
        return Steps.page()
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
