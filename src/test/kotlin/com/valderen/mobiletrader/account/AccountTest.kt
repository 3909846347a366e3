/*
 * Robolectric UI tests of the Account tab and its Settings. Each test starts the logged-out app
 * through Steps.started, taps views by id and waits with AppLaunch.runUntil for the page on top, a
 * toast or AppSession state, then reads the server's store to check what the server holds. One
 * test server serves the whole class: the companion starts it before the first test and stops it
 * after the last, and closeApp closes the app after each test. Steps run inside an
 * AppLaunch.failing block expect the try-again toast, and the same step is then repeated outside
 * the block to succeed.
 */
package com.valderen.mobiletrader.account

import android.view.View
import android.widget.RadioButton
import android.widget.TextView
import com.valderen.mobiletrader.AppLaunch
import com.valderen.mobiletrader.R
import com.valderen.mobiletrader.Users
import com.valderen.mobiletrader.account.Steps.page
import com.valderen.mobiletrader.account.Steps.string
import com.valderen.mobiletrader.account.Steps.tap
import com.valderen.mobiletrader.account.Steps.tapIn
import com.valderen.mobiletrader.account.Steps.toastShows
import com.valderen.mobiletrader.account.Steps.view
import com.valderen.mobiletrader.core.AppSession
import com.valderen.mobiletrader.network.result.Response
import com.valderen.mobiletrader.network.result.UserInfoResult
import com.valderen.mobiletrader.network.result.VCodeResult
import com.valderen.mobiletrader.markets.Ui
import com.valderen.mobiletrader.request.AssetWatchListRequest
import com.valderen.mobiletrader.request.LoginRequest
import com.valderen.mobiletrader.ui.activity.MainActivity
import com.valderen.mobiletrader.ui.fragment.AboutFragment
import com.valderen.mobiletrader.ui.fragment.AccSubSettingsFragment
import com.valderen.mobiletrader.ui.fragment.AccountFragment
import com.valderen.mobiletrader.ui.fragment.AssetDetailFragment
import com.valderen.mobiletrader.ui.fragment.HomeFragment
import com.valderen.mobiletrader.ui.fragment.LanguageFragment
import com.valderen.mobiletrader.ui.fragment.LoginFragment
import com.valderen.mobiletrader.ui.fragment.OrderFragment
import com.valderen.mobiletrader.ui.fragment.SecurityFragment
import com.valderen.mobiletrader.ui.fragment.VerifyProgressFragment
import com.valderen.mobiletrader.util.FragmentNavigator
import com.valderen.mobiletrader.util.FragmentUtil
import com.valderen.mobiletrader.wallet.WalletSteps
import org.junit.After
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/** The Account tab and its Settings: the account switch, demo coins and money, settings, log out, forced logout. */
@RunWith(RobolectricTestRunner::class)
class AccountTest {

    /**
     * The `as` cast throws if the top activity is not a MainActivity, and also if there is no
     * activity at all.
     */
    private fun main() = AppLaunch.top as MainActivity

    /** Taps the right ("OK") button of the dialog on screen, after checking its text. */
    private fun confirm(text: String) {
        // This is the most recent dialog Robolectric saw, which is not always the one on screen,
        // so the next line also checks that it is showing. On failure, AppLaunch.screen() gives
        // the assertion message.
        val dialog = ShadowDialog.getLatestDialog()
        assertTrue(AppLaunch.screen(), dialog != null && dialog.isShowing)
        assertEquals(text, dialog.findViewById<TextView>(R.id.dialog_alert_content).text.toString())
        // tapIn resets ShadowToast before it clicks, so any toast checked after confirm comes from
        // the dialog's button.
        tapIn(dialog.findViewById(R.id.dialog_btn_right))
    }

    @Test
    fun signingInLoadsTheAccountDataInTheBackground() {
        Steps.started()
        Users.signIn()
        // This is true only once every field below is filled within 10 s. The sign-in itself
        // returns before that, because these fields load after it.
        assertTrue(AppLaunch.runUntil(10_000) {
            AppSession.user.verifyInfoGot && AppSession.curRates != null && AppSession.coinAddresses != null &&
                AppSession.demoToken.isNotEmpty() && AppSession.expeToken.isNotEmpty() &&
                AppSession.startUpConfig?.cryptoSymbol?.isNotEmpty() == true
        })
    }

    @Test
    fun accountTabSwitchesBetweenRealDemoAndWelcomeAccounts() {
        Steps.started()
        // The walk-through covers Home on every logged-out start, so it is skipped before any tab
        // can be tapped.
        tap(R.id.walk_skip)
        tap(R.id.accountTab)
        // Logged out, a switch asks for a login first.
        tap(R.id.account_demo)
        page<LoginFragment>()
        main().onBackPressed()
        // So does the Wallet tab, which is left unchecked.
        tap(R.id.walletTab)
        page<LoginFragment>()
        main().onBackPressed()
        assertFalse(view<RadioButton>(R.id.walletTab).isChecked)
        Users.signIn()
        page<AccountFragment>()

        // The accounts are switched in the order demo, welcome, real. Each one has its own success
        // toast, and the test ends on the real account, which the check after the loop relies on.
        for ((tab, done) in listOf(R.id.account_demo to R.string.switch_demo_suc, R.id.account_welcome to R.string.switch_expe_suc,
            R.id.account_real to R.string.switch_real_suc)) {
            tap(tab)
            assertTrue(toastShows(string(done)))
            assertTrue(view<TextView>(tab).isSelected)
            // A second tap on the account already in use changes nothing.
            tap(tab)
            // The count is 0 because tapIn reset ShadowToast just before this second tap, so it
            // counts only toasts raised by the tap itself.
            assertEquals(0, ShadowToast.shownToastCount())
        }
        assertFalse(AppSession.hasDemoOrExpeLogin)
    }

    @Test
    fun demoCoinsAreClaimedBeforeTheFirstDemoTradeAndDemoMoneyIsRefilled() {
        Steps.started()
        val email = Users.signIn()
        tap(R.id.walk_skip)
        tap(R.id.accountTab)
        tap(R.id.account_demo)
        assertTrue(toastShows(string(R.string.switch_demo_suc)))
        // The demo fund is full: its reset is off.
        tap(R.id.walletTab)
        tap(R.id.wallet_crypto)
        WalletSteps.openCoin("USD")
        // With the demo fund full, the reset button is present but disabled.
        assertFalse(view<View>(R.id.coin_demo_add_money).isEnabled)

        Ui.asset("Crypto contracts", "BTC-PERP-BUSDT")
        // With no condition, this simply lets the app run for 3 s so the asset page can load
        // before Buy is tapped.
        AppLaunch.runUntil(3_000)
        // The first demo Buy only asks to claim the demo coins, with a dialog and then a success
        // toast. Only the second Buy opens the order page.
        tap(R.id.detail_buy)
        confirm(string(R.string.demo_coin_tip))
        assertTrue(toastShows(string(R.string.success)))
        tap(R.id.detail_buy)
        page<OrderFragment>()
        main().onBackPressed()

        // A trade gains 70.12 on the demo fund; the user resets it from its record page in the Wallet tab's crypto
        // accounts.
        WalletSteps.welcomeTrade(email, profit = 70.12, demo = true)
        main().onBackPressed()
        tap(R.id.walletTab)
        tap(R.id.wallet_crypto)
        WalletSteps.openCoin("USD")
        assertTrue(view<View>(R.id.coin_demo_add_money).isShown)
        AppLaunch.failing("/user/rest/v1/fillMoney") {
            tap(R.id.coin_demo_add_money)
            assertTrue(toastShows(string(R.string.try_again_later)))
        }
        // After the failed attempt, the button stays usable and this tap succeeds.
        tap(R.id.coin_demo_add_money)
        assertTrue(toastShows(string(R.string.demo_money_reset)))
        assertFalse(view<View>(R.id.coin_demo_add_money).isEnabled)
        val demo = AppLaunch.server!!.store.userByEmail(email)!!.demo!!
        // The free USDT balance under key "4" must be back at exactly 10 000, within 1e-6.
        assertEquals(10_000.0, demo.bal("4", "USDT").free, 1e-6)
        assertTrue(demo.demoDelivered)
    }

    @Test
    fun settingsOpensItsPagesAndShowsTheVerifiedState() {
        Steps.started()
        val email = Users.signIn()
        tap(R.id.walk_skip)
        tap(R.id.accountTab)
        tap(R.id.account_setting)
        page<AccSubSettingsFragment>()
        // The version text is compared literally, so it must change with the app's version.
        assertEquals("v3.0.4", view<TextView>(R.id.settingsVersion).text.toString())
        assertEquals(View.VISIBLE, view<View>(R.id.settingsLogout).visibility)
        for ((row, opens) in listOf(R.id.settingsVerify to VerifyProgressFragment::class, R.id.settingsSecurity to SecurityFragment::class,
            R.id.settingsLanguage to LanguageFragment::class, R.id.settingsAbout to AboutFragment::class)) {
            tap(row)
            // Each row must open its page within 5 s. Back then has to return to Settings before
            // the next row is tapped.
            assertTrue(AppLaunch.screen(), AppLaunch.runUntil(5_000) { opens.isInstance(FragmentUtil.top) })
            main().onBackPressed()
            page<AccSubSettingsFragment>()
        }

        // Once the server has verified the user's identity, the Verify row is closed.
        synchronized(AppLaunch.server!!.store) { AppLaunch.server!!.store.userByEmail(email)!!.kyc.putAll(listOf("profile", "ID", "address").associateWith { 2 }) }
        // Settings is left and opened again so that it reloads the verified state.
        main().onBackPressed()
        tap(R.id.account_setting)
        page<AccSubSettingsFragment>()
        assertTrue(AppLaunch.runUntil(5_000) { view<View>(R.id.settingsVerified).visibility == View.VISIBLE })
        assertFalse(view<View>(R.id.settingsVerify).isEnabled)
    }

    @Test
    fun logOutFromSettingsReturnsHomeAsAGuest() {
        Steps.started()
        Users.signIn()
        // The asset is added through the API before Home loads, so the watchlist already holds it
        // when it is opened.
        Users.call<Response> { AssetWatchListRequest(true, "1001").send(it) }
        tap(R.id.walk_skip)
        // Home's watchlist shows the user's asset.
        val home = page<HomeFragment>()
        Ui.tap(string(R.string.positions))
        Ui.tap(string(R.string.home_watchlist))
        // This is a lambda, so each runUntil check reads the list afresh.
        val watchlist = { Ui.texts(R.id.item_watch_list_name, Ui.listPage(home)) }
        assertTrue(AppLaunch.screen(), AppLaunch.runUntil(10_000) { watchlist() == listOf("EURUSD") })
        // The token is kept from before the logout so that the server's session map can be checked
        // for it afterwards.
        val token = AppSession.user.token
        tap(R.id.accountTab)
        tap(R.id.account_setting)
        tap(R.id.settingsLogout)
        confirm(string(R.string.alert_log_out))
        assertTrue(toastShows(string(R.string.you_have_logout)))
        page<HomeFragment>()
        assertFalse(AppSession.isLoggedIn)
        // After logout, the app fetches a guest token, which these checks wait for.
        assertTrue(AppLaunch.runUntil(5_000) { !AppSession.user.token.isNullOrEmpty() })
        // The logout request went with the user's token: the server ended that session. The guest's watchlist shows.
        assertFalse(synchronized(AppLaunch.server!!.store) { AppLaunch.server!!.store.sessions.containsKey(token) })
        // The result is ignored here. The assertEquals after it fails with the list's actual
        // contents if it never empties.
        AppLaunch.runUntil(10_000) { watchlist().isEmpty() }
        assertEquals(emptyList<String>(), watchlist())
        tap(R.id.accountTab)
        assertEquals(string(R.string.login_sign_up), view<TextView>(R.id.account_email).text.toString())
    }

    @Test
    fun aSessionEndedByALoginElsewhereLogsTheAppOut() {
        Steps.started()
        val email = Users.signIn()
        tap(R.id.walk_skip)
        tap(R.id.accountTab)
        // The user logs in on another device; the server ends this one's session.
        val captcha = Users.call<VCodeResult> { VCodeResult.getResponse("login", it) }.data!!.code
        Users.call<UserInfoResult> { LoginRequest(email, Users.PASSWORD, captcha).send(it) }
        // Opening Settings sends a request with the ended session's token, and that request
        // triggers the forced logout.
        tap(R.id.account_setting)
        assertTrue(AppLaunch.runUntil(5_000) { !AppSession.isLoggedIn && !AppSession.user.token.isNullOrEmpty() })
        // The app says why, offering to sign in again.
        val dialog = ShadowDialog.getLatestDialog()
        assertTrue(AppLaunch.screen(), dialog != null && dialog.isShowing)
        // The dialog's message is compared as literal text.
        assertEquals("Your session has expired, please sign in again", dialog.findViewById<TextView>(R.id.dialog_alert_content).text.toString())
        assertEquals(string(R.string.contact_us), dialog.findViewById<TextView>(R.id.dialog_btn_right).text.toString())
        val signIn = dialog.findViewById<TextView>(R.id.dialog_btn_left)
        assertEquals(string(R.string.sign_in), signIn.text.toString())
        // The left button opens the login page. The Back press after it is what shows that Home
        // lies beneath that page.
        tapIn(signIn)
        page<LoginFragment>()
        // The dialog took the app back Home.
        main().onBackPressed()
        page<HomeFragment>()
        tap(R.id.accountTab)
        assertEquals(string(R.string.login_sign_up), view<TextView>(R.id.account_email).text.toString())
    }

    @After
    fun closeApp() = Steps.closed()

    /**
     * The server is shared by all tests of the class, so users and sessions created by one test
     * remain for the next.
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
