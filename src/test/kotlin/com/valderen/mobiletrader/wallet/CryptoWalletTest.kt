package com.valderen.mobiletrader.wallet

import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.valderen.mobiletrader.AppLaunch
import com.valderen.mobiletrader.R
import com.valderen.mobiletrader.account.Steps.toast
import com.valderen.mobiletrader.common.AppUiHelper
import com.valderen.mobiletrader.core.AppSession
import com.valderen.mobiletrader.markets.Ui
import com.valderen.mobiletrader.server.Acct
import com.valderen.mobiletrader.ui.fragment.AssetFragment
import com.valderen.mobiletrader.ui.fragment.BuyCryptoChannelFragment
import com.valderen.mobiletrader.ui.fragment.BuyCryptoFragment
import com.valderen.mobiletrader.ui.fragment.BuyCryptoWaysFragment
import com.valderen.mobiletrader.ui.fragment.CoinAddAddressFragment
import com.valderen.mobiletrader.ui.fragment.CoinAddressFragment
import com.valderen.mobiletrader.ui.fragment.CoinDepositFragment
import com.valderen.mobiletrader.ui.fragment.CoinFlowDetailFragment
import com.valderen.mobiletrader.ui.fragment.CoinFlowFragment
import com.valderen.mobiletrader.ui.fragment.CoinHistoryFragment
import com.valderen.mobiletrader.ui.fragment.CoinTransHistoryFragment
import com.valderen.mobiletrader.ui.fragment.CoinTransferFragment
import com.valderen.mobiletrader.ui.fragment.CoinVerifyFragment
import com.valderen.mobiletrader.ui.fragment.CoinWithdrawFragment
import com.valderen.mobiletrader.ui.fragment.ExpeWithdrawFragment
import com.valderen.mobiletrader.ui.fragment.SecurityFragment
import com.valderen.mobiletrader.ui.fragment.VerifyFragment
import com.valderen.mobiletrader.ui.fragment.WebViewFragment
import com.valderen.mobiletrader.util.FragmentUtil
import com.valderen.mobiletrader.wallet.WalletSteps.account
import com.valderen.mobiletrader.wallet.WalletSteps.balance
import com.valderen.mobiletrader.wallet.WalletSteps.coinRows
import com.valderen.mobiletrader.wallet.WalletSteps.openCoin
import com.valderen.mobiletrader.wallet.WalletSteps.page
import com.valderen.mobiletrader.wallet.WalletSteps.server
import com.valderen.mobiletrader.wallet.WalletSteps.tab
import com.valderen.mobiletrader.wallet.WalletSteps.tap
import com.valderen.mobiletrader.wallet.WalletSteps.text
import com.valderen.mobiletrader.wallet.WalletSteps.type
import com.valderen.mobiletrader.wallet.WalletSteps.until
import com.valderen.mobiletrader.wallet.WalletSteps.view
import org.junit.After
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/**
 * The crypto accounts' wallet, reached from the Wallet tab: each account's coins, a coin's page with its flows, coin
 * deposit and withdrawal (with its gates and the address book), transfers between accounts, buying crypto, and the
 * welcome bonus's withdrawal.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h640dp")
class CryptoWalletTest {
    @After
    fun leave() = WalletSteps.leave()

    /** The crypto accounts from the Wallet tab, then [token]'s page in the crypto account. */
    private fun coinPage(token: String): CoinFlowFragment {
        WalletSteps.accounts()
        return openCoin(token)
    }

    private fun amount(row: View) = row.findViewById<TextView>(R.id.item_watch_list_value).text.toString()

    @Test
    fun accountsListTheCoinsHeldAndOpenACoinsPageWithItsFlows() {
        val email = WalletSteps.start()
        WalletSteps.creditCoins(email, "BTC", 0.5)
        WalletSteps.creditCoins(email, "USDT", 20.0, Acct.CONTRACT)
        // A trade open, listed on Home's positions tab, brings the account data: the header shows the net value.
        WalletSteps.creditCoins(email, "USDT", 250.0, Acct.FINANCE)
        synchronized(server.store) { server.trading.placeFinance(WalletSteps.user(email).real, server.market.get("1004"), 1, 1, 0.01, 50.0, 0.0, 0.0, 0.0) }
        Ui.home()
        Ui.tap("Positions")
        until(what = "account data") { AppSession.user.dataGot }
        WalletSteps.accounts()
        assertTrue(text(R.id.asset_balance), text(R.id.asset_balance).matches(Regex("\\$2\\d\\d\\.\\d\\d")))
        until(what = "crypto rows") { "BTC" in coinRows() && "USDT" in coinRows() }
        assertEquals("0.50000000", amount(coinRows()["BTC"]!!))
        // Hiding small balances leaves the coins held.
        tap(WalletSteps.accountPage()!!.findViewById<View>(R.id.item_filter))
        assertEquals(setOf("BTC"), coinRows().keys)
        account(AppUiHelper.accountNames[1])
        until(what = "contract rows") { coinRows()["USDT"]?.let(::amount) == "20.00000000" }
        account(AppUiHelper.accountNames[0])
        openCoin("BTC")
        assertEquals("0.5", text(R.id.coin_record_free))
        assertTrue(view<View>(R.id.coin_record_deposit).isShown && view<View>(R.id.coin_record_withdraw).isShown)
        val list = view<RecyclerView>(R.id.coin_record_list)
        until(what = "flow row") { list.childCount > 0 }
        val row = list.getChildAt(0)
        assertEquals("Deposit", row.findViewById<TextView>(R.id.item_reward_list_name).text.toString())
        tap(row)
        page<CoinFlowDetailFragment>()
        assertTrue(AppLaunch.screen(), AppLaunch.screen().contains("0.5") && AppLaunch.screen().contains("BTC"))
    }

    @Test
    fun depositCoinShowsTheChainAddressAndHistory() {
        val email = WalletSteps.start()
        WalletSteps.creditCoins(email, "ETH", 1.0)
        coinPage("ETH")
        tap(R.id.coin_record_deposit)
        page<CoinDepositFragment>()
        until(what = "address") { text(R.id.coin_deposit_addr).matches(Regex("0x[0-9a-f]{40}")) }
        assertEquals("ERC20", text(R.id.coin_deposit_chain_type_1))
        assertTrue(text(R.id.coin_deposit_min), text(R.id.coin_deposit_min).endsWith("0.001 ETH"))
        assertTrue(view<View>(R.id.coin_deposit_tip_erc20).isShown)
        // The history icon in the title bar opens the coin's deposits: none yet.
        tap(R.id.title_right)
        page<CoinHistoryFragment>()
        until(what = "no records") { AppLaunch.screen().contains(AppUiHelper.getText(R.string.no_record)) }
        // A load that fails says so.
        AppLaunch.top!!.onBackPressed()
        AppLaunch.failing("/crypto/rest/v1/asset/deposit/list") {
            tap(R.id.title_right)
            page<CoinHistoryFragment>()
            until(what = "network error") { AppLaunch.screen().contains(AppUiHelper.getText(R.string.network_error)) }
        }
        // So does an address that fails to load.
        repeat(2) { AppLaunch.top!!.onBackPressed() }
        AppLaunch.failing("/crypto/rest/v1/asset/deposit/address") {
            tap(R.id.coin_record_deposit)
            page<CoinDepositFragment>()
            until(what = "failure toast") { toast() == AppUiHelper.getText(R.string.network_error) }
        }
    }

    @Test
    fun withdrawCoinAsksToBindGaThenToSetAFundPin() {
        for ((ga, tip) in listOf(false to R.string.bind_ga_tip, true to R.string.set_pin_code_tip)) {
            val email = WalletSteps.start()
            if (ga) WalletSteps.secure(email, pin = null)
            WalletSteps.creditCoins(email, "BTC", 0.5)
            coinPage("BTC")
            until(what = "settings loaded") { AppSession.user.verifyInfoGot }
            tap(R.id.coin_record_withdraw)
            assertTrue(WalletSteps.dialogText(), WalletSteps.dialogText().contains(AppUiHelper.getText(tip)))
            assertTrue(FragmentUtil.top is CoinFlowFragment)
            // The tip leads where it is set: the security page with its authenticator row, or the PIN's codes.
            tapInDialog(R.id.dialog_btn_right)
            if (ga) page<VerifyFragment>()
            else assertTrue(page<SecurityFragment>().requireView().findViewById<View>(R.id.security_verify_google).isShown)
            WalletSteps.leave()
        }
    }

    @Test
    fun withdrawCoinWithGaEmailCodeAndFundPin() {
        val email = WalletSteps.start()
        WalletSteps.secure(email, pin = "246810")
        WalletSteps.creditCoins(email, "BTC", 0.5)
        coinPage("BTC")
        val flows = view<RecyclerView>(R.id.coin_record_list)
        until(what = "settings and flows loaded") { AppSession.user.verifyInfoGot && flows.childCount == 1 }
        tap(R.id.coin_record_withdraw)
        page<CoinWithdrawFragment>()
        until(what = "fee") { text(R.id.coin_wd_fee).toDoubleOrNull() == 0.001 }
        assertFalse(view<View>(R.id.coin_wd_withdraw).isEnabled)
        type(R.id.coin_wd_address, "bc1qxy2kgdygjrsqtzq2n0yrf2493p83kkfjhx0wlh")
        // Below the minimum (0.001) the form can't be sent; "All" fills the free balance.
        type(R.id.coin_wd_amount, "0.0005")
        assertFalse(view<View>(R.id.coin_wd_withdraw).isEnabled)
        tap(R.id.coid_wd_all)
        assertEquals("0.5", text(R.id.coin_wd_amount))
        // More than the free balance can't be sent, even when within the fee of it.
        type(R.id.coin_wd_amount, "0.5005")
        assertFalse(view<View>(R.id.coin_wd_withdraw).isEnabled)
        type(R.id.coin_wd_amount, "0.2")
        assertTrue(view<View>(R.id.coin_wd_withdraw).isEnabled)
        tap(R.id.coin_wd_withdraw)
        page<CoinVerifyFragment>()
        // The sign-up code came to the same address first: wait for the new one.
        val signUpCode = server.lastCode(email)
        // A send that fails says so.
        AppLaunch.failing("/rest/v1/emailVerify") {
            tap(R.id.coin_verify_send_email_code)
            until(what = "failure toast") { toast() == AppUiHelper.getText(R.string.try_again_later) }
        }
        tap(R.id.coin_verify_send_email_code)
        until(what = "code mailed") { server.lastCode(email) != signUpCode }
        // A wrong fund PIN is refused by the server; nothing is paid out and the page stays.
        for (pin in listOf("135790", "246810")) {
            type(R.id.coin_verify_email_code, server.lastCode(email)!!)
            type(R.id.coin_verify_fund_pwd, pin)
            type(R.id.coin_verify_ga_code, server.gaCode(email)!!)
            tap(R.id.coin_verify_confirm)
            if (pin == "246810") break
            until(what = "refusal") { toast() == "Wrong fund PIN" }
            assertEquals(0.5, balance(email, Acct.CRYPTO, "BTC"), 1e-12)
            assertTrue(FragmentUtil.top is CoinVerifyFragment)
        }
        until(what = "paid out") { Math.abs(balance(email, Acct.CRYPTO, "BTC") - 0.3) < 1e-12 }
        val x = WalletSteps.user(email).real.transfers.single()
        assertEquals("bc1qxy2kgdygjrsqtzq2n0yrf2493p83kkfjhx0wlh", x.address)
        assertEquals(0.199, x.amount, 1e-12)
        // The pages close onto the coin's page, which loads its balance and flows again: the withdrawal among them.
        page<CoinFlowFragment>()
        until(what = "balance and flows reloaded") { text(R.id.coin_record_free) == "0.3" && flows.childCount == 2 }
        assertEquals(listOf("Withdraw", "Deposit"), (0 until 2).map { flows.getChildAt(it).findViewById<TextView>(R.id.item_reward_list_name).text.toString() })
    }

    @Test
    fun addressBookSavesPicksAndDeletesAnAddress() {
        val email = WalletSteps.start()
        WalletSteps.secure(email, pin = "246810")
        WalletSteps.creditCoins(email, "ETH", 1.0)
        coinPage("ETH")
        until(what = "settings loaded") { AppSession.user.verifyInfoGot }
        tap(R.id.coin_record_withdraw)
        page<CoinWithdrawFragment>()
        // The chain row shows the coin's one chain, no empty chips beside it.
        val chains = view<ViewGroup>(R.id.coin_wd_chain_layout)
        assertEquals(listOf("ERC20"), (0 until chains.childCount).map { chains.getChildAt(it) as TextView }.filter { it.isShown }.map { it.text.toString() })
        tap(R.id.coid_wd_addr_choose)
        page<CoinAddressFragment>()
        tap(R.id.coin_addr_add)
        page<CoinAddAddressFragment>()
        // Confirm needs the address and a note.
        type(R.id.coin_addr_edit, "0x52908400098527886E0F7030069857D2E4169EE7")
        assertFalse(view<View>(R.id.coin_addr_confirm).isEnabled)
        type(R.id.coin_addr_note, "cold wallet")
        tap(R.id.coin_addr_confirm)
        page<CoinVerifyFragment>()
        type(R.id.coin_verify_ga_code, server.gaCode(email)!!)
        // A save that fails says so; confirming again saves.
        AppLaunch.failing("/crypto/rest/v1/asset/address/add") {
            tap(R.id.coin_verify_confirm)
            until(what = "failure toast") { toast() == AppUiHelper.getText(R.string.try_again_later) }
        }
        tap(R.id.coin_verify_confirm)
        // Saved: verification and form close, the book lists the address.
        page<CoinAddressFragment>()
        val list = view<RecyclerView>(R.id.coin_addr_list)
        until(what = "address row") { list.childCount == 1 }
        assertEquals("cold wallet", list.getChildAt(0).findViewById<TextView>(R.id.item_coin_addr_note).text.toString())
        // Picking it fills and locks the withdraw form's address.
        tap(list.getChildAt(0))
        page<CoinWithdrawFragment>()
        assertEquals("0x52908400098527886E0F7030069857D2E4169EE7", text(R.id.coin_wd_address))
        assertFalse(view<View>(R.id.coin_wd_address).isEnabled)
        tap(R.id.coid_wd_addr_choose)
        page<CoinAddressFragment>()
        until(what = "address row") { view<RecyclerView>(R.id.coin_addr_list).childCount == 1 }
        AppLaunch.failing("/crypto/rest/v1/asset/address/delete") {
            ShadowToast.reset()
            tap(view<RecyclerView>(R.id.coin_addr_list).getChildAt(0).findViewById<View>(R.id.item_coin_addr_del))
            until(what = "failure toast") { toast() == AppUiHelper.getText(R.string.try_again_later) }
        }
        tap(view<RecyclerView>(R.id.coin_addr_list).getChildAt(0).findViewById<View>(R.id.item_coin_addr_del))
        until(what = "deleted") { WalletSteps.user(email).addresses.isEmpty() && view<RecyclerView>(R.id.coin_addr_list).childCount == 0 }
    }

    /** Sends [amount] from the transfer page, confirmed with the authenticator's code. */
    private fun transfer(email: String, amount: String) {
        type(R.id.coin_trans_amount, amount)
        tap(R.id.coin_transfer)
        page<CoinVerifyFragment>()
        type(R.id.coin_verify_ga_code, server.gaCode(email)!!)
        tap(R.id.coin_verify_confirm)
    }

    @Test
    fun transferUsdtFromCryptoToFinanceAndBack() {
        val email = WalletSteps.start()
        WalletSteps.secure(email, pin = null)
        WalletSteps.creditCoins(email, "USDT", 300.0)
        coinPage("USDT")
        tap(R.id.coin_record_transfer)
        page<CoinTransferFragment>()
        assertEquals(AppUiHelper.accountNames[2], text(R.id.coin_trans_to))
        // Refusals before anything is sent: no amount, more than the free balance, terms not accepted.
        for ((amount, refusal) in listOf("0" to R.string.input_amount, "" to null, "250" to R.string.accept_term)) {
            if (amount.isEmpty()) {
                type(R.id.coin_trans_amount, "301")
                tap(R.id.coin_transfer)
                assertTrue(toast(), toast()!!.endsWith("300 USDT"))
                continue
            }
            type(R.id.coin_trans_amount, amount)
            tap(R.id.coin_transfer)
            assertEquals(AppUiHelper.getText(refusal!!), toast())
        }
        tap(R.id.coin_transfer_fin_layout)
        // A transfer that fails says so, and its code page stays for another go.
        AppLaunch.failing("/user/rest/v1/accountTransfer") {
            transfer(email, "250")
            until(what = "failure toast") { toast() == AppUiHelper.getText(R.string.try_again_later) }
        }
        tap(R.id.coin_verify_confirm)
        until(what = "transferred") { balance(email) == 250.0 }
        assertEquals(50.0, balance(email, Acct.CRYPTO, "USDT"), 1e-9)
        // The balances are loaded afresh: the transfer page shows what is left, and its history lists the transfer.
        page<CoinFlowFragment>()
        until(what = "balances reloaded") { AppUiHelper.findSecondaryBalance("USDT")?.free?.toDouble() == 50.0 }
        tap(R.id.coin_record_transfer)
        page<CoinTransferFragment>()
        assertTrue(text(R.id.coin_trans_available), text(R.id.coin_trans_available).matches(Regex(".*: 50(\\.0+)? USDT")))
        tap(R.id.title_right)
        page<CoinTransHistoryFragment>()
        until(what = "history row") { AppLaunch.screen().contains("250") }
        // Back: the swap puts the finance account on top, and the transfer goes from it to the crypto account.
        tap(R.id.title_back)
        page<CoinTransferFragment>()
        tap(R.id.coin_trans_switch)
        until(what = "swapped") { view<View>(R.id.coin_trans_to).top < view<View>(R.id.coin_trans_from).top }
        transfer(email, "100")
        until(what = "transferred back") { balance(email) == 150.0 }
        assertEquals(150.0, balance(email, Acct.CRYPTO, "USDT"), 1e-9)
    }

    /** The address the web page on top loads: the external page itself is outside the app. */
    private fun webUrl(): String? = shadowOf(view<WebView>(R.id.webviewView)).lastLoadedUrl

    private fun tapInDialog(id: Int) = tap(ShadowDialog.getLatestDialog().findViewById<View>(id))

    @Test
    fun buyCryptoWithFiatUpToThePaymentPage() {
        val email = WalletSteps.start()
        coinPage("BTC")
        tap(R.id.coin_record_deposit)
        page<CoinDepositFragment>()
        tap(R.id.coin_deposit_buy)
        page<BuyCryptoWaysFragment>()
        // Paxful: its disclaimer, then the partner's page for the user.
        tap(R.id.buy_crypto_ways_1)
        tapInDialog(R.id.dis_check)
        // A request that fails says so, and the disclaimer stays for another go; so below.
        val paxful = ShadowDialog.getLatestDialog()
        AppLaunch.failing("/rest/v1/toPaxful") {
            tapInDialog(R.id.dis_go)
            until(what = "failure toast") { toast() == AppUiHelper.getText(R.string.try_again_later) }
        }
        tap(paxful.findViewById<View>(R.id.dis_go))
        page<WebViewFragment>()
        assertEquals("https://paxful.example/buy-btc?ref=" + WalletSteps.user(email).userId, webUrl())
        tap(R.id.title_back)
        page<BuyCryptoWaysFragment>()
        // A payment partner: amount within the payment's limits, then a channel's quote and its disclaimer.
        // A page whose lists fail to load says so.
        AppLaunch.failing("/rest/v1/getCryptoAndCurrency") {
            tap(R.id.buy_crypto_ways_2)
            until(what = "failure toast") { toast() == AppUiHelper.getText(R.string.network_error) }
        }
        tap(R.id.title_back)
        tap(R.id.buy_crypto_ways_2)
        page<BuyCryptoFragment>()
        until(what = "lists") { text(R.id.buyCoinSymbol) == "BTC" && text(R.id.buyAmountOption1) == "100" }
        type(R.id.buyAmount, "10")
        assertFalse(view<View>(R.id.buyConfirm).isEnabled)
        assertEquals("Limit: 20.00 - 5000.00 USD", text(R.id.buyLimit))
        tap(R.id.buyAmountOption1)
        assertEquals("100", text(R.id.buyAmount))
        assertTrue(view<View>(R.id.buyConfirm).isEnabled)
        tap(R.id.buyConfirm)
        page<BuyCryptoChannelFragment>()
        val list = view<RecyclerView>(R.id.acc_sub_recycler_view)
        until(what = "channel") { list.childCount == 1 }
        tap(list.getChildAt(0))
        assertFalse(ShadowDialog.getLatestDialog().findViewById<View>(R.id.dis_go).isEnabled)
        tapInDialog(R.id.dis_check)
        val disclaimer = ShadowDialog.getLatestDialog()
        AppLaunch.failing("/rest/v1/createBuyCryptoOrder") {
            ShadowToast.reset()
            tapInDialog(R.id.dis_go)
            until(what = "failure toast") { toast() == AppUiHelper.getText(R.string.try_again_later) }
        }
        tap(disclaimer.findViewById<View>(R.id.dis_go))
        page<WebViewFragment>()
        val order = WalletSteps.user(email).real.transfers.single()
        assertEquals("https://pay.trader.example/checkout/" + order.id, webUrl())
        assertEquals("BTC", order.token)
    }

    /** Taps Withdraw on the welcome account's coin page once its bonus settings have loaded (the buttons show then). */
    private fun withdrawWelcomeBonus() {
        until(what = "the bonus settings") { view<View>(R.id.coin_record_withdraw).isShown }
        tap(R.id.coin_record_withdraw)
    }

    @Test
    fun welcomeBonusIsWithdrawnAfterAProfitableTrade() {
        val email = WalletSteps.start()
        tab(R.id.accountTab)
        tap(R.id.account_welcome)
        until(what = "welcome account") { AppSession.isExpeLoggedIn }
        // The welcome account's page opens on its USD; withdrawing waits for a closed trade.
        WalletSteps.accounts()
        openCoin("USD")
        withdrawWelcomeBonus()
        assertEquals(AppUiHelper.getText(R.string.exp_wd_tip_4), toast())
        WalletSteps.welcomeTrade(email, profit = 30.0)
        tap(R.id.title_back)
        openCoin("USD")
        withdrawWelcomeBonus()
        page<ExpeWithdrawFragment>()
        type(R.id.expeWdAmount, "10")
        tap(R.id.expeWdWithdraw)
        until(what = "withdrawn") { balance(email) == 10.0 }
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
