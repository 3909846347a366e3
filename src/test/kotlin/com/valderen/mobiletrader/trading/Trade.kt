package com.valderen.mobiletrader.trading

import android.app.Dialog
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.valderen.mobiletrader.AppLaunch
import com.valderen.mobiletrader.Users
import com.valderen.mobiletrader.ViewIds
import com.valderen.mobiletrader.account.Steps
import com.valderen.mobiletrader.markets.Ui
import com.valderen.mobiletrader.server.Account
import com.valderen.mobiletrader.server.StandInServer
import com.valderen.mobiletrader.ui.base.BaseFragment
import com.valderen.mobiletrader.ui.fragment.AssetDetailFragment
import com.valderen.mobiletrader.ui.fragment.OrderFragment
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowDialog

/** Steps the trading tests share: funds, the page on top, taps, typing, toasts and confirm dialogs. */
object Trade {
    /**
     * Test-only funding: credits [amount] of [token] to one account (stand-in's Acct: "1" crypto, "3" contract,
     * "4" finance) of the user's real account, straight in the stand-in server. The app's own ways (a deposit under
     * review, the demo account) take many pages and are the wallet's and account's tests; spot and contract history
     * are refused to demo accounts, so the trading tests use a real account credited this way.
     */
    fun fund(email: String, acct: String, token: String, amount: Double) {
        val s = AppLaunch.server!!
        synchronized(s.store) { s.store.userByEmail(email)!!.real.credit(acct, token, amount, "Deposit") }
    }

    /** Reads (or sets up orders in) the user's real account on the stand-in server, under its lock. */
    fun <T> account(email: String, use: StandInServer.(Account) -> T): T {
        val s = AppLaunch.server!!
        return synchronized(s.store) { s.use(s.store.userByEmail(email)!!.real) }
    }

    /** Scrolls the page to its view [id] and taps it. */
    fun BaseFragment.tap(id: Int) = tap(Ui.scrollTo(requireView().findViewById(id)))

    /** Taps [v] once it shows (see Steps.tapIn). */
    fun tap(v: View) = Steps.tapIn(v)

    /** The views with [id] under [root], in list rows too, on screen or scrolled off. */
    fun views(root: View, id: Int): List<View> =
        listOf(root).filter { it.id == id } + (root as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { views(g.getChildAt(it), id) } }.orEmpty()

    /** Waits for the page to show a view with [id] (a row of a list, say) and returns the first, scrolled to. */
    fun BaseFragment.await(id: Int, ms: Long = 10_000): View {
        check(AppLaunch.runUntil(ms) { view?.let { views(it, id).isNotEmpty() } == true }) { "no view #$id; on screen:\n" + AppLaunch.screen() }
        return Ui.scrollTo(views(requireView(), id).first())
    }

    /** The list row (the holder's view) that holds [v]. */
    fun row(v: View): View = if (v.parent is RecyclerView) v else row(v.parent as View)

    /** The app's text of a string resource. */
    fun str(id: Int, vararg args: Any): String = RuntimeEnvironment.getApplication().getString(id, *args)

    /** Starts the app (closed with Steps.closed after each test), signs a new user in and credits one of their accounts (see [fund]); the walk-through still shows. */
    fun signedIn(acct: String, token: String, amount: Double): String {
        Steps.started()
        return Users.signIn().also { fund(it, acct, token, amount) }
    }

    /** The asset [name]'s page from its row in Home's list [tab] (see Ui.asset), then its Buy or Sell button: the order page. */
    fun openOrder(tab: String, name: String, buy: Boolean = true): OrderFragment {
        val detail = loaded(Ui.asset(tab, name))
        detail.tap(if (buy) ViewIds.detail_buy else ViewIds.detail_sell)
        return Steps.page()
    }

    /**
     * The asset's page once it shows what its order page takes from it: a finance asset's lot range, shown with its
     * trading step and leverage once its detail has loaded (a crypto or contract symbol's come with the app's start).
     */
    fun loaded(detail: AssetDetailFragment): AssetDetailFragment {
        check(AppLaunch.runUntil(10_000) { detail.isNonFinance || detail.requireView().findViewById<ViewGroup>(ViewIds.detail_instrument).childCount > 0 }) {
            "no lot range; on screen:\n" + AppLaunch.screen()
        }
        return detail
    }

    fun BaseFragment.type(id: Int, text: String) = requireView().findViewById<EditText>(id).setText(text)

    fun BaseFragment.text(id: Int): String = requireView().findViewById<TextView>(id).text.toString()

    /** Waits for a toast with [text]; returns the last toast's text. */
    fun awaitToast(text: String): String {
        Steps.toastShows(text)
        return Steps.toast().orEmpty()
    }

    /** Taps the right (confirm) button of the alert dialog on screen. */
    fun confirm() {
        val d: Dialog = checkNotNull(ShadowDialog.getShownDialogs().lastOrNull { it.isShowing && it.findViewById<View>(com.valderen.mobiletrader.R.id.dialog_btn_right) != null }) {
            "no confirm dialog; on screen:\n" + AppLaunch.screen()
        }
        tap(d.findViewById(com.valderen.mobiletrader.R.id.dialog_btn_right))
    }
}
