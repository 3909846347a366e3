/*
 * Robolectric tests that drive the USD wallet pages of the app through WalletSteps, against one
 * server started once for the whole class. Each test calls WalletSteps.start() for a fresh
 * signed-in user, often funds it with depositUsdt through requests, then taps through tabs and
 * pages. Loads and server work finish later, so the tests wait with until or page before they read
 * the screen. The shadow decoder in @Config lets a picked proof photo be shown.
 */
package com.valderen.mobiletrader.wallet

import android.Manifest
import android.content.pm.PackageManager
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.valderen.mobiletrader.AppLaunch
import com.valderen.mobiletrader.R
import com.valderen.mobiletrader.account.Steps.toast
import com.valderen.mobiletrader.common.AppUiHelper
import com.google.zxing.BarcodeFormat
import com.google.zxing.Result
import com.valderen.mobiletrader.ui.activity.MainActivity
import com.valderen.mobiletrader.ui.activity.PermissionActivity
import com.valderen.mobiletrader.ui.fragment.DWDoneFragment
import com.valderen.mobiletrader.ui.fragment.ScanFragment
import com.valderen.mobiletrader.ui.fragment.USDTDepositFirstFragment
import com.valderen.mobiletrader.ui.fragment.USDTDepositFragment
import com.valderen.mobiletrader.ui.fragment.USDTProofFragment
import com.valderen.mobiletrader.ui.fragment.USDTRecordDetailFragment
import com.valderen.mobiletrader.ui.fragment.USDTRecordFragment
import com.valderen.mobiletrader.ui.fragment.USDVerifyFragment
import com.valderen.mobiletrader.ui.fragment.USDWithdrawFragment
import com.valderen.mobiletrader.ui.fragment.WalletFragment
import com.valderen.mobiletrader.ui.widget.FlowItemView
import com.valderen.mobiletrader.util.FragmentUtil
import com.valderen.mobiletrader.wallet.WalletSteps.balance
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
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** The USD account's wallet: the Wallet tab, USDT deposit with a payment proof, withdrawal as USDT, the records. */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ShadowPickedImageDecoder::class])
class UsdWalletTest {
    /**
     * Runs after every test, including failed ones, so each test's start() begins from a closed
     * app.
     */
    @After
    fun leave() = WalletSteps.leave()

    /**
     * Reads the right-hand value of a FlowItemView row, the side where the wallet rows show their
     * amounts.
     */
    private fun right(id: Int) = view<FlowItemView>(id).getRightTextView().text.toString()

    @Test
    fun walletTabShowsTheAccountAndHidesItsValues() {
        val email = WalletSteps.start()
        WalletSteps.depositUsdt(email, "250")
        tab(R.id.walletTab)
        page<WalletFragment>()
        // Polls because the balance arrives after a request; the 250 deposited is shown with two
        // decimals as "$250.00".
        until(what = "net value") { text(R.id.asset_balance) == "$250.00" }
        assertEquals("$250.00", right(R.id.wallet_ava))
        assertEquals("$0.00", right(R.id.wallet_reserved))
        // The hide button toggles a mask over the net value and the available row together; the
        // second tap removes it.
        tap(R.id.asset_balance_hide)
        assertEquals("****", text(R.id.asset_balance))
        assertEquals("****", right(R.id.wallet_ava))
        tap(R.id.asset_balance_hide)
        assertEquals("$250.00", text(R.id.asset_balance))
    }

    @Test
    fun depositUsdtWithAPaymentProof() {
        val email = WalletSteps.start()
        tab(R.id.walletTab)
        tap(R.id.asset_deposit)
        page<USDTDepositFirstFragment>()
        // The chain buttons are filled from the server, so the test waits for both labels and
        // checks their order.
        until(what = "chains") { text(R.id.deposit_chain_1) == "TRC20" && text(R.id.deposit_chain_2) == "ERC20" }
        // Next needs an amount and a chain.
        assertFalse(view<View>(R.id.deposit_next).isEnabled)
        tap(R.id.deposit_amount_1)
        assertFalse(view<View>(R.id.deposit_next).isEnabled)
        tap(R.id.deposit_chain_1)
        assertTrue(view<View>(R.id.deposit_next).isEnabled)
        // An address request that fails says so, and the page stays.
        AppLaunch.failing("/wallet/rest/v1/depositAddress") {
            tap(R.id.deposit_next)
            until(what = "failure toast") { toast() == AppLaunch.top!!.getString(R.string.try_again_later) }
        }
        tap(R.id.deposit_next)
        page<USDTDepositFragment>()
        val address = text(R.id.addressText)
        // The address is passed as the assertion message, so a failure prints it.
        assertTrue(address, address.startsWith("T"))
        tap(R.id.deposit_confirm)
        page<USDTProofFragment>()
        // Confirm needs the proof photo.
        assertFalse(view<View>(R.id.deposit_confirm).isEnabled)
        WalletSteps.pickPhoto(R.id.upload_go)
        // The photo is shown after the picker and crop results come back, so confirm is enabled
        // only later and is polled.
        until(what = "photo shown") { view<View>(R.id.deposit_confirm).isEnabled }
        tap(R.id.deposit_confirm)
        page<DWDoneFragment>()
        // The done page shows the preset amount tapped earlier: 100 USDT.
        assertEquals("100 USDT", view<FlowItemView>(R.id.dwAmount).getRightTextView().text.toString())
        // Confirm closes the done page and the deposit pages under it: the Wallet tab again.
        tap(R.id.dwConfirm)
        page<WalletFragment>()
        // The stand-in's review takes reviewSeconds; then the USD account holds the deposit.
        until(15_000, "deposit credited") { balance(email) == 100.0 }
        // single() requires exactly one recorded transfer, and its address must match the one the
        // page showed.
        assertEquals(address, server.store.userByEmail(email)!!.real.transfers.single().address)
    }

    @Test
    fun withdrawUsdAsUsdtWithTheEmailCode() {
        val email = WalletSteps.start()
        WalletSteps.depositUsdt(email, "100")
        tab(R.id.walletTab)
        tap(R.id.asset_withdraw)
        page<USDWithdrawFragment>()
        // The fee arrives after a load; until then the address and amount are empty and withdraw
        // stays disabled.
        until(what = "fee") { text(R.id.coin_wd_fee).isNotEmpty() }
        assertFalse(view<View>(R.id.coin_wd_withdraw).isEnabled)
        type(R.id.coin_wd_address, "TQn9Y2khEsLJW1ChVWFMSMeRDow5KcbLSE")
        // The amount must lie between the minimum (10) and what can be withdrawn (100).
        for ((amount, ok) in listOf("5" to false, "100.5" to false, "40" to true)) {
            type(R.id.coin_wd_amount, amount)
            assertEquals(amount, ok, view<View>(R.id.coin_wd_withdraw).isEnabled)
        }
        tap(R.id.coin_wd_withdraw)
        page<USDVerifyFragment>()
        // The sign-up code came to the same address first: wait for the new one.
        val signUpCode = server.lastCode(email)
        AppLaunch.failing("/rest/v1/emailVerify") {
            tap(R.id.coin_verify_send_email_code)
            until(what = "failure toast") { toast() == AppLaunch.top!!.getString(R.string.try_again_later) }
        }
        tap(R.id.coin_verify_send_email_code)
        until(what = "code mailed") { server.lastCode(email) != signUpCode }
        // Three digits are too few for confirm to be enabled.
        type(R.id.coin_verify_email_code, "123")
        assertFalse(view<View>(R.id.coin_verify_confirm).isEnabled)
        // A wrong code is refused by the server; the page stays.
        type(R.id.coin_verify_email_code, if (server.lastCode(email) == "000000") "111111" else "000000")
        tap(R.id.coin_verify_confirm)
        until(what = "refusal") { toast() == "Wrong verification code" }
        assertTrue(AppLaunch.screen(), FragmentUtil.top is USDVerifyFragment)
        type(R.id.coin_verify_email_code, server.lastCode(email)!!)
        tap(R.id.coin_verify_confirm)
        page<DWDoneFragment>()
        assertEquals("40 USDT", view<FlowItemView>(R.id.dwAmount).getRightTextView().text.toString())
        // 100 deposited minus 40 withdrawn leaves 60; the tolerance covers double arithmetic.
        assertEquals(60.0, balance(email), 1e-9)
        tap(R.id.dwConfirm)
        page<WalletFragment>()
    }

    @Test
    fun recordsListTheDepositAndItsDetail() {
        val email = WalletSteps.start()
        WalletSteps.depositUsdt(email, "100")
        tab(R.id.walletTab)
        tap(R.id.asset_record)
        page<USDTRecordFragment>()
        val list = view<RecyclerView>(R.id.recycler_view)
        // Rows appear only after the records load, so the test waits for the first child.
        until(what = "record row") { list.childCount > 0 }
        val row = list.getChildAt(0)
        // A deposit row carries a plus sign before its amount.
        assertEquals("+$100.00", row.findViewById<TextView>(R.id.item_record_amount).text.toString())
        assertEquals("Successful", row.findViewById<TextView>(R.id.item_record_status_value).text.toString())
        tap(row)
        page<USDTRecordDetailFragment>()
        val screen = AppLaunch.screen()
        // The one transfer's txid comes from the server's store and must appear on the detail page
        // with its chain.
        val txid = server.store.userByEmail(email)!!.real.transfers.single().txid
        assertTrue(screen, screen.contains(txid) && screen.contains("TRC20") && !screen.contains("1970"))
    }

    @Test
    fun scanAnAddressAsksForTheCameraThenFillsTheAddress() {
        WalletSteps.start()
        tab(R.id.walletTab)
        tap(R.id.asset_withdraw)
        page<USDWithdrawFragment>()
        // Without the camera permission the permission page asks; a denial offers the app's settings.
        tap(R.id.coin_wd_scan)
        until(what = "permission page") { AppLaunch.top is PermissionActivity }
        (AppLaunch.top as PermissionActivity).onRequestPermissionsResult(10001, arrayOf(Manifest.permission.CAMERA), intArrayOf(PackageManager.PERMISSION_DENIED))
        until(what = "back on the page") { AppLaunch.top is MainActivity }
        // After the denial, the dialog offers the app's settings; it is dismissed so the next tap
        // reaches the page.
        assertTrue(WalletSteps.dialogText(), WalletSteps.dialogText().contains(AppUiHelper.getText(R.string.go_setting)))
        ShadowDialog.getLatestDialog().dismiss()
        // Granted, the scan page opens. There is no camera here: the decoder's result is handed to the page as the
        // camera's frames would.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA)
        tap(R.id.coin_wd_scan)
        // The scan result carries only the text and format; the raw bytes and points are null.
        page<ScanFragment>().onScanResult(Result("TQn9Y2khEsLJW1ChVWFMSMeRDow5KcbLSE", null, null, BarcodeFormat.QR_CODE))
        page<USDWithdrawFragment>()
        assertEquals("TQn9Y2khEsLJW1ChVWFMSMeRDow5KcbLSE", text(R.id.coin_wd_address))
        // The clear button appears once the address field holds text.
        assertTrue(view<View>(R.id.coin_wd_addr_clear).isShown)
    }

    /**
     * The server is shared by every test in the class; each test still gets its own user from
     * start().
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
