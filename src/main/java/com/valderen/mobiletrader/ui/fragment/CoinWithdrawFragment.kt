/*
 * Drives a crypto withdrawal form. It picks a withdrawable chain, loads that chain's fee and
 * limits, takes an amount, address and optional tag, and shows what is left after fees. Each chain
 * tab click reloads the fee through loadWithdrawFee, whose reply sets decimals, the balance, the
 * minimum and the fee slider. Edits run updateSubmitEnabled, which fills the shared withdraw
 * object and unlocks the button. The button opens verification, and a SecurityVerification event
 * of type 3 sends that object through submitWithdraw, while balance pushes, scan results and
 * chosen addresses arrive through onEvent.
 */
package com.valderen.mobiletrader.ui.fragment

import android.Manifest
import android.annotation.SuppressLint
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import com.valderen.mobiletrader.R
import com.valderen.mobiletrader.request.AssetWithdrawRequest
import com.valderen.mobiletrader.common.AppUiHelper.permissionDeniedTip
import com.valderen.mobiletrader.common.clearEditText
import com.valderen.mobiletrader.common.clearTextView
import com.valderen.mobiletrader.common.AppUiHelper.findCryptoConfig
import com.valderen.mobiletrader.common.AppUiHelper.findSecondaryBalance
import com.valderen.mobiletrader.common.formatFloat
import com.valderen.mobiletrader.common.formatStripped
import com.valderen.mobiletrader.common.AppUiHelper.getDecimalPlaces
import com.valderen.mobiletrader.common.getTextFloat
import com.valderen.mobiletrader.common.getTextString
import com.valderen.mobiletrader.common.AppUiHelper.handleResponse
import com.valderen.mobiletrader.common.hide
import com.valderen.mobiletrader.common.AppUiHelper.isThrottled as isSkippedFragment
import com.valderen.mobiletrader.common.AppUiHelper.getText as localizedString
import com.valderen.mobiletrader.common.parseFloat
import com.valderen.mobiletrader.common.AppUiHelper.postEvent
import com.valderen.mobiletrader.common.setOnClick
import com.valderen.mobiletrader.common.show
import com.valderen.mobiletrader.common.AppUiHelper.showLoadingDialog
import com.valderen.mobiletrader.common.AppUiHelper.showLongToast
import com.valderen.mobiletrader.common.AppUiHelper.showShortToast
import com.valderen.mobiletrader.common.AppUiHelper.showSuccessToast
import com.valderen.mobiletrader.common.stripTrailingZeros
import com.valderen.mobiletrader.common.AppUiHelper.getSpotAccountType
import com.valderen.mobiletrader.event.CoinAddressSelectedEvent
import com.valderen.mobiletrader.event.PermissionGrant
import com.valderen.mobiletrader.event.RequestFinishedEvent
import com.valderen.mobiletrader.event.ResultHolder
import com.valderen.mobiletrader.event.SecurityVerification
import com.valderen.mobiletrader.event.TokenTransferRequest
import com.valderen.mobiletrader.event.WithdrawSuccessEvent
import com.valderen.mobiletrader.network.model.BalanceInfo
import com.valderen.mobiletrader.network.model.Withdraw
import com.valderen.mobiletrader.network.result.AssetWithdrawFeeResult
import com.valderen.mobiletrader.network.result.MexCallBack
import com.valderen.mobiletrader.network.result.Response
import com.valderen.mobiletrader.ui.base.BackNavFragment
import com.valderen.mobiletrader.util.AppUtils as CameraUtils
import com.valderen.mobiletrader.util.FragmentNavigator
import kotlinx.android.synthetic.main.fragment_coin_withdraw.*
import kotlin.math.pow

@SuppressLint("SetTextI18n")
class CoinWithdrawFragment(val coinName: String, val tokenId: String) :
    BackNavFragment(), View.OnClickListener {

    /**
     * Set in onViewCreated before setupViews runs, so listeners wired there can read it; onEvent
     * checks isInitialized first because events may come before or without it.
     */
    private lateinit var info: BalanceInfo
    /**
     * Minimum withdraw quantity from the last fee reply; 0 turns the minimum check in
     * updateSubmitEnabled off.
     */
    private var minAmount = 0f

    /**
     * The selected chain, read from the clicked tab's tag; empty until a tab is chosen.
     */
    private var chainType = ""
    /**
     * Id of an address picked from the saved list, reset to empty by the address clear button.
     */
    private var addressId = ""

    /**
     * Lazy so the synthetic view lookups run only after the layout exists; with five tabs, at most
     * five chains can be shown.
     */
    private val textViews by lazy {
        listOf(
            coin_wd_chain_type_1,
            coin_wd_chain_type_2,
            coin_wd_chain_type_3,
            coin_wd_chain_type_4,
            coin_wd_chain_type_5
        )
    }

    /**
     * Opens the withdraw history for this token unless the throttle check for this fragment says
     * to skip.
     */
    override fun onMenuClick() {
        if (
            isSkippedFragment(this::class.java.simpleName)
        ) return
        FragmentNavigator.showCoinHistory(tokenId, true)
    }

    /**
     * One watcher shared by the amount, address and tag fields, so any edit reruns the submit
     * check.
     */
    private val amountWatcher = object : TextWatcher {
        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
        }

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        }

        override fun afterTextChanged(s: Editable?) {
            updateSubmitEnabled()
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setTitle(localizedString(R.string.withdraw))
        // Without a balance entry the form is left unwired after the error toast, so no listener
        // set in setupViews can touch info.
        info = findSecondaryBalance(tokenId) ?: run {
            showShortToast(R.string.network_error)
            return
        }
        setupViews()
    }

    override fun createContentView(): View {
        return View.inflate(mainActivity, R.layout.fragment_coin_withdraw, null)
    }

    /**
     * Fetches the fee, minimum and balance for tokenId on the current chain, then rebuilds the fee
     * text, slider, hints and amount state from the reply.
     */
    private fun loadWithdrawFee() {
        showLoadingDialog()
        // Captured so a reply that arrives after the user switched to another chain is dropped by
        // the check below.
        val requestChain = chainType
        AssetWithdrawFeeResult.getResponse(
            tokenId,
            chainType,
            object : MexCallBack {
                override fun onResponse(response: Response) {
                    if (!handleResponse(response, isPageClosed)) return
                    if (response !is AssetWithdrawFeeResult) return
                    if (requestChain != chainType) return
                    val coinFee = response.data ?: return
                    // From here on decimals drives formatting, the truncation watcher and the
                    // slider's fee text.
                    decimals = coinFee.minPrecision
                    // The reply's available amount replaces the balance that is shown and checked.
                    info.free = coinFee.available
                    coin_wd_fee_unit.text = coinName
                    updateAvailableBalance()
                    // A quantity parsing to 0 or less leaves the hint and tip unchanged and keeps
                    // the minimum check off.
                    minAmount = parseFloat(coinFee.minQuantity)
                    if (minAmount > 0f) {//最小提币数量
                        coin_wd_amount.hint = localizedString(R.string.minimum_amount) + ": " + formatFloat(
                            minAmount, decimals
                        )
                        coin_wd_tip.text = localizedString(R.string.coin_withdraw_tip_2) + " " + coinFee.minQuantity + " $coinName"
                    }

                    //fee
                    val paidFee: Float
                    val minMinerFee: Float
                    // When the miner fee is charged in this token both parts are used as is;
                    // otherwise the service fee is fee or convertFee and the miner fee is scaled
                    // by convertRate, e.g. minMinerFee 0.001 at convertRate 2000 gives 2.
                    if (tokenId == coinFee.minerFeeTokenId) {
                        paidFee = coinFee.fee
                        minMinerFee = coinFee.minMinerFee
                    } else {
                        paidFee = if (tokenId == coinFee.feeTokenId) {
                            coinFee.fee
                        } else {
                            coinFee.convertFee
                        }
                        minMinerFee = coinFee.minMinerFee * coinFee.convertRate
                    }
                    // This base is the service fee plus the lowest miner fee; the slider only adds
                    // to it.
                    val finalFee = paidFee + minMinerFee
                    coin_wd_fee.text = formatFloat(finalFee, decimals)

                    //miner fee
                    if (coinFee.minMinerFee == coinFee.maxMinerFee && coinFee.maxMinerFee == coinFee.suggestMinerFee) {//人为不可调节
                        // Equal min, max and suggested miner fees leave no range to choose from,
                        // so the slider and its label are hidden.
                        hide(coin_wd_withdraw_acc)
                        hide(coin_wd_withdraw_acc_txt)
                    } else {
                        if (coinFee.needConvert) {
                            // Converted in place so the slider range below is in the same unit as
                            // the fee shown.
                            coinFee.minMinerFee = coinFee.minMinerFee * coinFee.convertRate
                            coinFee.maxMinerFee = coinFee.maxMinerFee * coinFee.convertRate
                            coinFee.suggestMinerFee = coinFee.suggestMinerFee * coinFee.convertRate
                        }
                        show(coin_wd_withdraw_acc)
                        show(coin_wd_withdraw_acc_txt)
                        // Two digits beyond the range's own decimal places give the slider finer
                        // steps.
                        val decimalPlaces =
                            getDecimalPlaces("${coinFee.maxMinerFee - coinFee.minMinerFee}")

                        // Detached first because changing max can clamp progress and fire the old
                        // listener, which would write a fee built from the previous reply.
                        coin_wd_withdraw_acc.setOnSeekBarChangeListener(null)
                        // Each step is 10^-(places+2); for a range of 0.05, if getDecimalPlaces
                        // gives 2, max is 0.05 × 10^4 = 500 steps.
                        coin_wd_withdraw_acc.max =
                            ((coinFee.maxMinerFee - coinFee.minMinerFee) * 10f.pow(decimalPlaces + 2)).toInt()
                        coin_wd_withdraw_acc.setOnSeekBarChangeListener(
                            FeeSeekBarListener(this@CoinWithdrawFragment, finalFee, decimalPlaces)
                        )
                    }

                    // A refused withdraw clears the amount, shows the server's reason and locks
                    // the amount field below.
                    if (!coinFee.allowWithdraw) {
                        clearEditText(coin_wd_amount)
                        showLongToast(coinFee.refuseReason)
                    }
                    coin_wd_amount.isEnabled = coinFee.allowWithdraw

                    // Rerun because the fee text has just changed.
                    calculateReceiveAmount()
                }

                override fun onFailure(e: Exception) {
                    if (isPageClosed) return
                    showShortToast(R.string.network_error)
                }

            }
        )
    }

    /**
     * Wires the form once the balance is known: builds the chain tabs, selects a default chain,
     * which starts the first fee load, fills labels and attaches click and text listeners.
     */
    private fun setupViews() {
        // Default precision until a fee reply sets the token's own.
        decimals = 6
        textViews.forEach { setOnClick(it, this) }
        findCryptoConfig(tokenId)?.let { cryptoConfig ->
            if (cryptoConfig.needAddressTag) {
                show(coin_wd_tag_txt)
                show(coin_wd_tag_layout)
            }
            (cryptoConfig.chainTypes.filter { it.allowWithdraw }).let { chains ->
                for (i in 0..chains.lastIndex) {
                    // Only chains that allow withdraw get a tab; past the fifth, getOrNull skips
                    // the chain while the chain row is still shown.
                    chains[i].let { chain ->
                        show(coin_wd_chain_name)
                        show(coin_wd_chain_layout)
                        textViews.getOrNull(i)?.apply {
                            text = chain.chainType
                            // The tag is what onClick reads back as the chain type.
                            tag = chain.chainType
                            show(this)
                        }
                        //设置默认
                        if (chain.chainType == "TRC20") {
                            // TRC20 is preselected when offered; callOnClick runs onClick, which
                            // sets chainType and loads its fee.
                            textViews.getOrNull(i)?.callOnClick()
                        }
                    }
                }
            }
        }
        if (chainType.isEmpty()) {
            // Without a TRC20 tab, the first visible tab is clicked instead.
            textViews.find { it.visibility != View.GONE }?.callOnClick()
        }

        coin_wd_coin_name.text = coinName
        coin_wd_coin_unit.text = coinName
        updateAvailableBalance()

        setOnClick(coid_wd_all, this)
        setOnClick(coid_wd_scan, this)
        setOnClick(coid_wd_addr_clear, this)
        setOnClick(coid_wd_tag_clear, this)
        setOnClick(coid_wd_addr_choose, this)
        setOnClick(coin_wd_withdraw, this)

        setMenuIcon(R.drawable.icon_history)

        // Added before amountWatcher, so on each amount edit the truncation runs before the submit
        // check.
        coin_wd_amount.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            override fun afterTextChanged(s: Editable?) {
                val input = s.toString()
                // Drop the last typed character once it goes past the allowed decimals
                if (input.contains(".") && input.lastIndexOf(".") < input.length - 1 - decimals) {
                    // With decimals 6, "1.1234567" has its dot at 1 and 1 < 9 − 1 − 6 = 2, so it
                    // becomes "1.123456"; setText reenters this watcher, which then stops because
                    // 1 < 1 fails.
                    coin_wd_amount.setText(input.substring(0, input.length - 1))
                    // setText resets the cursor, so it is moved back to the end.
                    coin_wd_amount.setSelection(coin_wd_amount.length())
                }
                calculateReceiveAmount()
            }

        })

        coin_wd_address.setOnFocusChangeListener { _, hasFocus ->
            if (!hasFocus && coin_wd_address.length() > 10) {
                onAddressSelected()
            }
        }

        // Amount, address and tag edits recheck whether submission is allowed.
        coin_wd_amount.addTextChangedListener(amountWatcher)
        coin_wd_address.addTextChangedListener(amountWatcher)
        coin_wd_tag.addTextChangedListener(amountWatcher)

        if (chainType.isEmpty()) {
            // Covers the case where no tab click set a chain, such as a token with no withdrawable
            // chain, so the fee is still loaded with an empty chain type.
            loadWithdrawFee()
        }
    }

    private fun updateAvailableBalance() {
        // Shows info.free at the current decimals with trailing zeros dropped.
        coin_wd_available.text = localizedString(R.string.available) + ": " + stripTrailingZeros(
            info.free, decimals, false
        ) + " $coinName"
    }

    private fun updateSubmitEnabled() {
        // Disables first, then copies the form into withdraw; the first failed check returns and
        // leaves the button disabled, and the copied values are what submitWithdraw later sends.
        coin_wd_withdraw.isEnabled = false

        withdraw.tokenId = tokenId
        withdraw.chainType = chainType
        withdraw.address = coin_wd_address.getTextString()
        if (withdraw.address.isEmpty()) return

        withdraw.tag = coin_wd_tag.getTextString()

        // The miner fee sent is the fee text on screen, slider addition included; it stays empty
        // until a fee reply fills it.
        withdraw.minerFee = coin_wd_fee.getTextString()
        if (withdraw.minerFee.isEmpty()) return

        withdraw.quantity = coin_wd_amount.getTextString()
        if (withdraw.quantity.isEmpty()) return

        //检查余额是否足够
        val amount = parseFloat(withdraw.quantity)
        val availableBalance = parseFloat(info.free)
        // E.g. an amount of 5 against a free balance of 4 keeps the button disabled.
        if (amount > availableBalance) return
        //使用最小数量限制判断是否可以提币
        if (minAmount > 0f && parseFloat(withdraw.quantity) < minAmount) return

        coin_wd_withdraw.isEnabled = true
    }

    /**
     * Writes amount minus fee into the receive label, e.g. 10 − 0.5 = 9.5; a result of 0 or less
     * leaves the label cleared. Internal because the fee slider listener calls it.
     */
    internal fun calculateReceiveAmount() {
        val transferAmount = coin_wd_amount.getTextFloat()
        val fee = coin_wd_fee.getTextFloat()
        coin_wd_receive.clearTextView()
        if (fee >= 0f) {
            val value = transferAmount - fee
            if (value > 0f) {
                coin_wd_receive.text = formatStripped(value, decimals, false) + " " + coinName
            }
        }

    }

    /**
     * ==============================提币======================================
     */
    private val withdraw = Withdraw()

    /**
     * Adds the verification codes to withdraw, whose other fields updateSubmitEnabled already
     * filled, and sends it.
     */
    private fun submitWithdraw(
        gaCode: String, emailCode: String, phoneCode: String, fundPwd: String
    ) {
        showLoadingDialog(false)
        withdraw.gaCode = gaCode
        withdraw.emailCode = emailCode
        withdraw.phoneCode = phoneCode
        withdraw.fundPwd = fundPwd
        AssetWithdrawRequest(withdraw).send(object : MexCallBack {
            override fun onFailure(e: Exception) {
                if (isPageClosed) return
                postEvent(RequestFinishedEvent())
            }

            override fun onResponse(response: Response) {
                // Posted before the reply is checked, so the end of the request is announced
                // whether or not the reply is accepted.
                postEvent(RequestFinishedEvent())
                if (!handleResponse(response, isPageClosed)) return
                // Only an accepted reply broadcasts success, reloads the page and shows the
                // success toast.
                postEvent(WithdrawSuccessEvent())
                requestPage()
                showSuccessToast()
            }
        })
    }

    /**
     * Handles app-wide events: balance pushes, camera permission results, scan results, chosen
     * saved addresses and verification results.
     */
    override fun onEvent(event: Any?) {
        if (event is TokenTransferRequest) {
            // Balance pushes are applied only for this token on the spot account. The submit
            // state is then rechecked against the new balance.
            if (::info.isInitialized && event.accountId == getSpotAccountType() && event.tokenId == tokenId) {
                info.free = event.amount
                updateAvailableBalance()
                updateSubmitEnabled()
            }
        } else if (event is PermissionGrant) {
            // Only a denied camera permission needs the dialog.
            if (event.permission == Manifest.permission.CAMERA && !event.isGranted) {
                showPermissionDialog(permissionDeniedTip())
            }
        } else if (event is ResultHolder) {
            // A scan result fills the address and offers its clear button.
            coin_wd_address.setText(event.result)
            show(coid_wd_addr_clear)
        } else if (event is CoinAddressSelectedEvent) {
            coin_wd_address.setText(event.address.address)
            coin_wd_tag.setText(event.address.addressExt)
            addressId = event.address.id
            // A saved address locks the address field until the clear button or a chain switch
            // unlocks it.
            coin_wd_address.isEnabled = false
            show(coid_wd_addr_clear)
            show(coid_wd_tag_clear)
            onAddressSelected()
        } else if (event is SecurityVerification) {
            // Type 3 matches the verification the withdraw button opens in onClick.
            if (event.type == 3) {
                submitWithdraw(event.gaCode, event.emailCode, event.smsCode, event.fundPwd)
            }
        }
    }

    private fun onAddressSelected() {

    }

    /**
     * Ignored entirely when the throttle check says to skip; otherwise dispatches on which view
     * was clicked.
     */
    override fun onClick(v: View?) {
        if (
            isSkippedFragment(this::class.java.simpleName)
        ) return
        // A chain switch selects only that tab, reloads the fee and clears and unlocks the
        // address.
        if (v in textViews) {
            textViews.forEach { it.isSelected = false }
            // A tab with no tag falls back to the first tab's tag.
            chainType = (v?.tag ?: textViews[0].tag).toString()
            v?.isSelected = true
            loadWithdrawFee()
            hide(coid_wd_addr_clear)
            clearEditText(coin_wd_address)
            coin_wd_address.isEnabled = true
        } else if (v == coid_wd_addr_clear) {
            v?.let { hide(it) }
            addressId = ""
            clearEditText(coin_wd_address)
            coin_wd_address.isEnabled = true
        } else if (v == coid_wd_tag_clear) {
            v?.let { hide(it) }
            clearEditText(coin_wd_tag)
        } else if (v == coid_wd_all) {
            // Fills in the whole free balance at the current decimals.
            coin_wd_amount.setText(stripTrailingZeros(info.free, decimals, false))
            coin_wd_amount.setSelection(coin_wd_amount.length())
        } else if (v == coid_wd_scan) {
            CameraUtils.openCameraIfPermitted()
        } else if (v == coid_wd_addr_choose) {
            FragmentNavigator.showCoinAddress(coinName, tokenId, chainType)
        } else if (v == coin_wd_withdraw) {
            // Opens verification with type 3, the only type onEvent turns into submitWithdraw.
            FragmentNavigator.showCoinVerify(3, false)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
