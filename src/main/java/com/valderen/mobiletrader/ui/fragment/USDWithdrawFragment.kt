/*
 * Lets the user withdraw USDT to an address on a chosen chain, keeping one shared Withdraw object
 * in step with the form. initViews fills up to five chain buttons from the session's coin
 * addresses and selects one; every chain click reloads the balance, which sets the minimum,
 * available amount, fee and security code. Text watchers re-check the form after each amount or
 * address edit and enable submit only when all checks pass. Submit opens the verification screen,
 * and a later SecurityVerification event of type 3 sends the request.
 */
package com.valderen.mobiletrader.ui.fragment

import android.Manifest
import android.annotation.SuppressLint
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.valderen.mobiletrader.R
import com.valderen.mobiletrader.ViewIds
import com.valderen.mobiletrader.request.WithdrawRequest
import com.valderen.mobiletrader.core.AppSession
import com.valderen.mobiletrader.common.AppUiHelper
import com.valderen.mobiletrader.common.clearEditText
import com.valderen.mobiletrader.common.formatFloat
import com.valderen.mobiletrader.common.formatStripped
import com.valderen.mobiletrader.common.getTextString
import com.valderen.mobiletrader.common.hide
import com.valderen.mobiletrader.common.parseFloat
import com.valderen.mobiletrader.common.setOnClick
import com.valderen.mobiletrader.common.show
import com.valderen.mobiletrader.common.stripTrailingZeros
import com.valderen.mobiletrader.event.DoneEvent
import com.valderen.mobiletrader.event.PermissionGrant
import com.valderen.mobiletrader.event.RequestFailedEvent
import com.valderen.mobiletrader.event.ResultHolder
import com.valderen.mobiletrader.event.SecurityVerification
import com.valderen.mobiletrader.network.model.Withdraw
import com.valderen.mobiletrader.network.result.MexCallBack
import com.valderen.mobiletrader.network.result.Response
import com.valderen.mobiletrader.network.result.USDBalanceResult
import com.valderen.mobiletrader.ui.base.BackNavFragment
import com.valderen.mobiletrader.util.AppUtils
import com.valderen.mobiletrader.util.FragmentNavigator

@SuppressLint("SetTextI18n")
class USDWithdrawFragment : BackNavFragment(), View.OnClickListener {

    /**
     * Five fixed chain buttons, looked up on first use, so this must not be read before the view
     * exists; chain types beyond the fifth get no button.
     */
    private val chainViews by lazy {
        listOf(
            requireView().findViewById<TextView>(ViewIds.coin_wd_chain1),
            requireView().findViewById<TextView>(ViewIds.coin_wd_chain2),
            requireView().findViewById<TextView>(ViewIds.coin_wd_chain3),
            requireView().findViewById<TextView>(ViewIds.coin_wd_chain4),
            requireView().findViewById<TextView>(ViewIds.coin_wd_chain5),
        )
    }
    /**
     * Withdrawable amount from the last balance response; it is the upper bound in
     * refreshSubmitState and the value the all button fills in.
     */
    private var canWithdraw = 0F
    /**
     * Fallback chain list, replaced in initViews when the session returns at least one coin
     * address.
     */
    private val chainTypes by lazy { mutableListOf("TRC20", "ERC20", "BEP20") }
    /**
     * Empty until a chain button is clicked; loadBalance sends it and refreshSubmitState copies it
     * into the request.
     */
    private var chainType = ""
    private val tokenId = "USDT"
    /**
     * Kept as text from the balance response and parsed only when compared with the typed amount.
     */
    private var minWithdraw = ""
    /**
     * Filled by loadBalance and sent as the request's gaCode at submit time.
     */
    private var securityCode = ""
    /**
     * Shared by the amount and address fields, so an edit to either one re-runs the submit check.
     */
    private val textWatcher: TextWatcher = object : TextWatcher {
        override fun beforeTextChanged(
            s: CharSequence?,
            start: Int,
            count: Int,
            after: Int
        ) {

        }

        override fun onTextChanged(
            s: CharSequence?,
            start: Int,
            before: Int,
            count: Int
        ) {

        }

        override fun afterTextChanged(s: Editable?) {
            this@USDWithdrawFragment.refreshSubmitState()
        }
    }
    /**
     * Single request object reused across submissions; refreshSubmitState writes the form values
     * and submitWithdraw adds the verification codes.
     */
    private val withdraw = Withdraw()

    private fun initViews() {
        // Two decimals bound both the amount input trimming and the formatting of the balance and
        // fee.
        setDecimals(2)

        for (chain in chainViews) {
            chain.setOnClick(this@USDWithdrawFragment)
        }

        val coins = AppSession.getCoinAddresses()
        if (coins != null) {
            // Clearing on the first item replaces the defaults only when the list has entries; an
            // empty list keeps TRC20, ERC20 and BEP20.
            for (i in 0..coins.size - 1) {
                val dd = coins[i]
                if (i == 0)
                    chainTypes.clear()
                chainTypes.add(dd.chainType)
            }
        }
        for (i in 0..chainTypes.size - 1) {
            val t = chainTypes[i]

            requireView().findViewById<TextView>(ViewIds.coin_wd_chain_name).show()
            requireView().findViewById<LinearLayout>(ViewIds.coin_wd_chain_layout).show()

            // getOrNull skips chain types past the fifth instead of failing on the index.
            val v = chainViews.getOrNull(i)
            if (v != null) {
                v.text = t
                v.tag = t
                v.show()

                // The click goes through onClick, which sets chainType and loads that chain's
                // balance.
                if (t == "TRC20")
                    v.callOnClick()
            }
        }
        // Without a TRC20 chain, select the first visible chain.
        if (chainType == "") {
            val v = chainViews.find { it.visibility != View.GONE }
            if (v != null)
                v.callOnClick()
        }

        requireView().findViewById<TextView>(ViewIds.coin_wd_coin_name).text = "USD"
        requireView().findViewById<TextView>(ViewIds.coin_wd_coin_name3).text = tokenId


        requireView().findViewById<TextView>(ViewIds.coin_wd_all).setOnClick(this)
        requireView().findViewById<ImageView>(ViewIds.coin_wd_scan).setOnClick(this)
        requireView().findViewById<ImageView>(ViewIds.coin_wd_addr_clear).setOnClick(this)
        requireView().findViewById<TextView>(ViewIds.coin_wd_withdraw).setOnClick(this)


        val amountId = ViewIds.coin_wd_amount
        requireView().findViewById<EditText>(amountId).addTextChangedListener(object :
            TextWatcher {
            override fun beforeTextChanged(
                s: CharSequence?,
                start: Int,
                count: Int,
                after: Int
            ) {

            }

            override fun onTextChanged(
                s: CharSequence?,
                start: Int,
                before: Int,
                count: Int
            ) {

            }

            // Drops the last typed digit when the amount has more decimals than allowed.
            override fun afterTextChanged(s: Editable?) {
                val str = s.toString()
                if (str.contains(".")) {
                    // With 2 decimals, "1.234" has its dot at 1, below 5 - 2 - 1 = 2, so it
                    // becomes "1.23"; the resulting setText runs this check again, and 1 < 4 - 3
                    // is false, so it stops.
                    if (str.lastIndexOf(".") < str.length - this@USDWithdrawFragment.getDecimals() - 1) {
                        requireView().findViewById<EditText>(amountId)
                            .setText(str.substring(0, str.length - 1))
                        requireView().findViewById<EditText>(amountId).setSelection(
                            requireView().findViewById<EditText>(amountId).length()
                        )
                    }
                }
            }

        }
        )
        // Both fields feed refreshSubmitState; the fee text it also needs is set only by
        // loadBalance.
        requireView().findViewById<EditText>(amountId).addTextChangedListener(textWatcher)
        requireView().findViewById<EditText>(ViewIds.coin_wd_address).addTextChangedListener(textWatcher)


        // When no chain button could be selected, no click has loaded a balance, so it is loaded
        // here with the empty chainType.
        if (chainType == "")
            loadBalance()
    }


    /**
     * Copies the form into withdraw and enables submit only when address, fee and amount are
     * present and the amount lies within the loaded limits.
     */
    private fun refreshSubmitState() {
        val submit = requireView().findViewById<TextView>(ViewIds.coin_wd_withdraw)
        // Starts disabled so that every early return below leaves submit off.
        submit.isEnabled = false

        withdraw.tokenId = tokenId
        withdraw.chainType = chainType

        withdraw.address = requireView().findViewById<EditText>(ViewIds.coin_wd_address).getTextString()
        if (withdraw.address.isEmpty()) return

        withdraw.minerFee = requireView().findViewById<TextView>(ViewIds.coin_wd_fee).getTextString()
        if (withdraw.minerFee.isEmpty())
            return

        withdraw.quantity = requireView().findViewById<EditText>(ViewIds.coin_wd_amount).getTextString()
        if (withdraw.quantity.isEmpty()) return
        // With minWithdraw "10" and canWithdraw 50, an amount of "5" stops here and "20" passes
        // both bounds; amounts equal to either bound are allowed.
        if (withdraw.quantity.parseFloat() < minWithdraw.parseFloat()) return
        if (withdraw.quantity.parseFloat() > canWithdraw) return


        submit.isEnabled = true
    }

    /**
     * Called only from onEvent with the codes from verification; address, fee and quantity come
     * from the last refreshSubmitState run.
     */
    private fun submitWithdraw(code: String, smsCode: String) {
        AppUiHelper.showLoadingDialog(false)
        withdraw.gaCode = securityCode
        withdraw.emailCode = code
        withdraw.phoneCode = smsCode
        WithdrawRequest(withdraw).send(object : MexCallBack {
            override fun onResponse(response: Response) {
                // A false result from handleResponse ends the callback before any navigation.
                if (!AppUiHelper.handleResponse(response, isPageDestroyed()))
                    return
                // The done screen receives the quantity that was just sent.
                FragmentNavigator.showDwDone(false, tokenId, withdraw.quantity)
            }

            override fun onFailure(e: Exception) {
                if (!isPageDestroyed())
                    AppUiHelper.postEvent(RequestFailedEvent())
            }

        })
    }

    /**
     * Fetches balance data for the current chainType and writes it into the limit fields and the
     * form.
     */
    private fun loadBalance() {
        AppUiHelper.showLoadingDialog(false)
        // Remembers which chain this request was for, so a reply can be matched against the chain
        // selected when it arrives.
        val requestChain = chainType
        USDBalanceResult.getResponse(chainType, object : MexCallBack {
            override fun onResponse(response: Response) {
                if (!AppUiHelper.handleResponse(response, isPageDestroyed()))
                    return
                if (response !is USDBalanceResult)
                    return

                // If the user switched chains while waiting, for example TRC20 was requested but
                // ERC20 is now selected, the reply is dropped and the current chain is requested
                // instead.
                if (requestChain != chainType) {
                    loadBalance()
                    return
                }

                val data = response.data
                if (data != null) {
                    canWithdraw = data.canWithdraw
                    securityCode = data.securityCode
                    minWithdraw = data.minWithdraw
                    requireView().findViewById<EditText>(ViewIds.coin_wd_amount)
                        .setHint(AppUiHelper.getText(R.string.minimum_amount) + ": " + data.minWithdraw)
                    requireView().findViewById<TextView>(ViewIds.coin_wd_available).text =
                        AppUiHelper.getText(R.string.available) + ": " + canWithdraw.formatFloat(
                            getDecimals(),
                            false
                        ) + " " + "USD"
                    // The fee text is one of the inputs refreshSubmitState requires to be
                    // non-empty.
                    requireView().findViewById<TextView>(ViewIds.coin_wd_fee).text =
                        data.fee.formatStripped(getDecimals(), false)
                    requireView().findViewById<TextView>(ViewIds.coin_wd_coin_name3).show()
                }
            }

            override fun onFailure(e: Exception) {
                if (!isPageDestroyed())
                    AppUiHelper.showShortToast(R.string.try_again_later)
            }

        })
    }

    override fun createContentView(): View {
        return View.inflate(activity, R.layout.fragment_usd_withdraw, null)
    }

    /**
     * Handles the chain buttons and the clear, all, scan and withdraw controls; quick repeated
     * clicks are dropped by isFastClick keyed on the class name.
     */
    override fun onClick(v: View?) {
        val tag = USDWithdrawFragment::class.java.simpleName
        if (AppUiHelper.isFastClick(tag))
            return

        // A chain switch updates the selection, reloads the balance, clears and re-enables the
        // address field and hides its clear button.
        val chain = chainViews.find { v == it }
        if (chain != null) {
            for (i in chainViews)
                i.isSelected = false
            chainType = (v?.tag ?: chainViews[0].tag).toString()
            v?.isSelected = true

            loadBalance()

            requireView().findViewById<ImageView>(ViewIds.coin_wd_addr_clear).hide()
            requireView().findViewById<EditText>(ViewIds.coin_wd_address).clearEditText()
            requireView().findViewById<EditText>(ViewIds.coin_wd_address).isEnabled = true
            return
        }
        if (v == requireView().findViewById<ImageView>(ViewIds.coin_wd_addr_clear)) {
            v?.hide()

            requireView().findViewById<EditText>(ViewIds.coin_wd_address).clearEditText()
            requireView().findViewById<EditText>(ViewIds.coin_wd_address).isEnabled = true
            return
        }
        if (v == requireView().findViewById<TextView>(ViewIds.coin_wd_all)) {
            // Fills in the full available amount at the page's decimals, which then passes through
            // the amount watchers.
            requireView().findViewById<EditText>(ViewIds.coin_wd_amount)
                .setText(canWithdraw.formatStripped(this@USDWithdrawFragment.getDecimals(), false))
            requireView().findViewById<EditText>(ViewIds.coin_wd_amount)
                .setSelection(requireView().findViewById<EditText>(ViewIds.coin_wd_amount).length())
            return
        }
        if (v == requireView().findViewById<ImageView>(ViewIds.coin_wd_scan)) {
            AppUtils.openCameraIfPermitted()
            return
        }
        if (v == requireView().findViewById<TextView>(ViewIds.coin_wd_withdraw)) {
            // Nothing is sent here; submission waits for verification to post a
            // SecurityVerification event.
            FragmentNavigator.showUsdVerify()
        }
    }

    override fun onEvent(event: Any?) {
        if (event is PermissionGrant) {
            if (event.permission == Manifest.permission.CAMERA && !event.isGranted)
                showPermissionDialog(AppUiHelper.permissionDeniedTip())
            return
        }
        if (event is ResultHolder) {
            // Puts the event's result into the address field and shows the clear button for it.
            requireView().findViewById<EditText>(ViewIds.coin_wd_address).setText(event.result)
            requireView().findViewById<ImageView>(ViewIds.coin_wd_addr_clear).show()
            return
        }
        if (event is SecurityVerification) {
            // Only type 3 submits; other types end here without action.
            if (event.type == 3)
                submitWithdraw(event.emailCode, event.smsCode)
            return
        }
        if (event is DoneEvent) {
            loadWhenVisible()
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        setTitle(AppUiHelper.getText(R.string.withdraw))
        // initViews reads views, so it runs only after super.onViewCreated.
        initViews()
    }

}
