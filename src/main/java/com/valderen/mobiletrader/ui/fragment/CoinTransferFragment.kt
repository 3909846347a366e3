/*
 * Lets the user move a coin between the spot, contract and finance accounts, or convert it,
 * depending on the constructor arguments and the session data. onViewCreated requires all three
 * account snapshots in AppSession and sets the isConvert and isStakeCoin modes. setupViews then
 * picks the two account cards and the destination from fromAccId, and refreshBalance loads the
 * free balance, the USD rate and the coin choices. The swap button runs two margin animators, and
 * once they settle updateAccountPositions works out fromAccId and toAccountId again from the
 * labels. The submit button checks the amount and hands off to submitConvert, submitStake or
 * submitTransfer; a missing verification code opens a verify screen whose SecurityVerification
 * event calls back with the code.
 */
package com.valderen.mobiletrader.ui.fragment

import android.animation.ValueAnimator
import android.annotation.SuppressLint
import android.os.Bundle
import android.text.Editable
import android.text.SpannableString
import android.text.Spanned
import android.text.TextWatcher
import android.text.style.ForegroundColorSpan
import android.view.View
import android.view.ViewGroup
import android.view.animation.LinearInterpolator
import android.widget.EditText
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.valderen.mobiletrader.R
import com.valderen.mobiletrader.request.AccountTransferRequest
import com.valderen.mobiletrader.request.ConvertRequest
import com.valderen.mobiletrader.request.ConvertStakeRequest
import com.valderen.mobiletrader.core.AppSession
import com.valderen.mobiletrader.core.DataLoader
import com.valderen.mobiletrader.core.TradeConstants
import com.valderen.mobiletrader.common.clearDrawables
import com.valderen.mobiletrader.common.clearEditText
import com.valderen.mobiletrader.common.clearTextView
import com.valderen.mobiletrader.common.AppUiHelper.dpToPxInt
import com.valderen.mobiletrader.common.AppUiHelper.findAccountBalance
import com.valderen.mobiletrader.common.AppUiHelper.findFundingBalance
import com.valderen.mobiletrader.common.AppUiHelper.findSecondaryBalance
import com.valderen.mobiletrader.common.formatDecimal
import com.valderen.mobiletrader.common.formatDollar
import com.valderen.mobiletrader.common.formatFloat
import com.valderen.mobiletrader.common.AppUiHelper.fromHtml2
import com.valderen.mobiletrader.common.AppUiHelper.getAccountNames
import com.valderen.mobiletrader.common.AppUiHelper.getColor
import com.valderen.mobiletrader.common.AppUiHelper.getDrawable
import com.valderen.mobiletrader.common.AppUiHelper.getText as getResString
import com.valderen.mobiletrader.common.AppUiHelper.getSpotAccountType
import com.valderen.mobiletrader.common.getTextFloat
import com.valderen.mobiletrader.common.getTextString
import com.valderen.mobiletrader.common.AppUiHelper.getContractAccountType
import com.valderen.mobiletrader.common.AppUiHelper.getFinanceAccountType
import com.valderen.mobiletrader.common.AppUiHelper.handleResponse
import com.valderen.mobiletrader.common.hide
import com.valderen.mobiletrader.common.AppUiHelper.isThrottled as isExcluded
import com.valderen.mobiletrader.common.AppUiHelper.isUsd
import com.valderen.mobiletrader.common.parseFloat
import com.valderen.mobiletrader.common.parseInt
import com.valderen.mobiletrader.common.AppUiHelper.postEvent
import com.valderen.mobiletrader.common.setOnClick
import com.valderen.mobiletrader.common.show
import com.valderen.mobiletrader.common.AppUiHelper.showLoadingDialog
import com.valderen.mobiletrader.common.AppUiHelper.showToast as showMessageToast
import com.valderen.mobiletrader.common.AppUiHelper.showShortToast
import com.valderen.mobiletrader.common.AppUiHelper.showStringToast
import com.valderen.mobiletrader.common.AppUiHelper.showSuccessToast
import com.valderen.mobiletrader.common.stripTrailingZeros
import com.valderen.mobiletrader.event.EmptyModelF
import com.valderen.mobiletrader.event.SecurityVerification
import com.valderen.mobiletrader.event.TokenHolder
import com.valderen.mobiletrader.interfaces.OnItemClickListener
import com.valderen.mobiletrader.network.model.BalanceInfo
import com.valderen.mobiletrader.network.result.CoinConvertRateResult
import com.valderen.mobiletrader.network.result.MexCallBack
import com.valderen.mobiletrader.network.result.Response
import com.valderen.mobiletrader.ui.base.BackNavFragment
import com.valderen.mobiletrader.ui.widget.ListDialog
import com.valderen.mobiletrader.ui.widget.RTextView
import com.valderen.mobiletrader.util.AppUtils
import com.valderen.mobiletrader.util.FragmentNavigator

@SuppressLint("SetTextI18n")
class CoinTransferFragment(
    var fromAccId: String,
    var coinName: String,
    var tokenId: String,
    private var showHistory: Boolean,
) : BackNavFragment(), View.OnClickListener {

    /**
     * Whichever card is currently drawn higher or lower. updateAccountPositions reassigns these
     * after a swap, so topAcc is not always coin_trans_from.
     */
    private lateinit var topAcc: RTextView
    private lateinit var bottomAcc: RTextView
    /**
     * Balance of tokenId in the source account, found by refreshBalance. The all button and the
     * submit checks read its free amount, and null makes refreshBalance stop early and reload the
     * page.
     */
    private var selectedBalance: BalanceInfo? = null
    private var selectedCoin: String? = null
    /**
     * USD value of one unit of tokenId taken from AppSession.rates. It is 0 when no rate exists,
     * which hides the USD estimate and rules out the 100 USD bonus message after a transfer.
     */
    private var usdRate = 0f
    private var isStakeCoin = false
    private var isConvert = false
    /**
     * Only a starting value, because setupViews and updateAccountPositions overwrite it from the
     * account labels.
     */
    private var toAccountId: String = getFinanceAccountType()

    /**
     * Collapse takes the lower card's top margin from 48dp to 0, and expand takes the upper card's
     * from 0 to 48dp. Run together, they swap the cards on screen.
     */
    private val collapseAnimator by lazy { ValueAnimator.ofInt(dpToPxInt(48), 0) }
    private val expandAnimator by lazy { ValueAnimator.ofInt(0, dpToPxInt(48)) }
    private val arrowDrawable by lazy { getDrawable(R.drawable.icon_anchor_right) }
    /**
     * Account labels. setupViews treats index 0 as spot, 1 as contract and 2 as finance, and
     * updateAccountPositions and onMenuClick use the same index into TradeConstants.accountTypes.
     */
    private val tokenList by lazy { getAccountNames() }
    /**
     * The starting three names are replaced in refreshBalance, which runs during setupViews, by
     * the coins of the relevant account.
     */
    private val tokenNames = mutableListOf("USDT", "BTC", "ETH")


    /**
     * Three gates, checked in order. If the user's verify info is not loaded yet, it shows the
     * loading dialog, starts DataLoader.loadUserInfo and returns false, so the user has to submit
     * again. If the google check is not set, it shows the bind tip. If the code is empty, it opens
     * the verify screen with type 1, the type that onEvent answers.
     */
    private fun checkPrerequisites(code: String): Boolean {
        val session = AppSession
        if (!session.user.verifyInfoGot) {
            showLoadingDialog(false)
            DataLoader.loadUserInfo(null)
            return false
        }
        if (!session.user.googleValidate) {
            AppUtils.showBindGaTip()
            return false
        }
        if (code.isEmpty()) {
            FragmentNavigator.showCoinVerify(1)
            return false
        }
        return true
    }

    /**
     * Converts the typed amount of the coin shown in coin_trans_name. After a handled success it
     * selects the finance account in DataLoader and posts the refresh events. This path does not
     * call checkPrerequisites.
     */
    private fun submitConvert() {
        showLoadingDialog(false)
        val amount = requireView().findViewById<EditText>(R.id.coin_trans_amount).getTextString()
        // In convert mode refreshBalance sets this label to USDT, and the coin picker may later
        // change it.
        val from = requireView().findViewById<TextView>(R.id.coin_trans_name).getTextString()

        ConvertRequest(amount, from).execute(object : MexCallBack {
            override fun onResponse(response: Response) {
                if (!handleResponse(response, baseActivity)) return
                DataLoader.onAccountSelected(getFinanceAccountType())
                // EmptyModelF also reaches this fragment's own onEvent, which reloads the page
                // through loadWhenVisible.
                postEvent(TokenHolder(tokenId))
                postEvent(EmptyModelF())
                showSuccessToast()
            }

            override fun onFailure(e: Exception) {
                showShortToast(R.string.try_again_later)
            }
        })
    }

    /**
     * The first call comes from onClick with an empty code, so checkPrerequisites opens the verify
     * screen. The SecurityVerification event then calls back here with the code, because
     * isStakeCoin is true. After a success the spot account is selected.
     */
    private fun submitStake(code: String) {
        if (!checkPrerequisites(code)) return

        showLoadingDialog(false)
        val amount = requireView().findViewById<EditText>(R.id.coin_trans_amount).getTextString()

        ConvertStakeRequest(amount, code, tokenId).send(object : MexCallBack {
            override fun onResponse(response: Response) {
                if (!handleResponse(response, baseActivity)) return
                DataLoader.onAccountSelected(getSpotAccountType())
                postEvent(TokenHolder(tokenId))
                postEvent(EmptyModelF())
                showSuccessToast()
            }

            override fun onFailure(e: Exception) {
                showShortToast(R.string.try_again_later)
            }
        })
    }

    private fun submitTransfer(code: String) {
        // Works out the direction again from the labels the cards show now, so the checks below
        // follow any swap or account pick.
        updateAccountPositions()

        // A transfer out of the finance account is refused while it has reserved margin.
        // A missing summary counts as 0, so it does not block.
        if (fromAccId == getFinanceAccountType() &&
            AppSession.financeAccountInfo?.smry?.reservedMargin ?: 0f > 0f) {
            showStringToast(R.string.transfer_close_pos)
            return
        }

        // Rules for spot to finance transfers: the terms box must be ticked, BTC and
        // ETH are refused, and USDT is capped at 10000.
        if (fromAccId == getSpotAccountType() &&
            toAccountId == getFinanceAccountType()) {

            // The selected state of this check image is flipped by tapping
            // coin_transfer_fin_layout in onClick.
            if (!requireView().findViewById<ImageView>(R.id.coin_transfer_fin_check).isSelected) {
                showStringToast(R.string.accept_term)
                return
            }

            if (coinName == "BTC" || coinName == "ETH") {
                showStringToast(R.string.coin_trans_fin_tip2)
                return
            }

            if (coinName == "USDT") {
                val amount = requireView().findViewById<EditText>(R.id.coin_trans_amount).getTextFloat()
                // For example, 10000 passes and 10000.5 is refused.
                if (amount > 10000f) {
                    showStringToast(R.string.coin_trans_fin_tip3)
                    return
                }
            }
        }

        // Verification is skipped whenever either side is the contract account. Otherwise an
        // empty code opens the verify screen, and the resulting event calls back here with the
        // code.
        if (fromAccId != getContractAccountType() &&
            toAccountId != getContractAccountType() &&
            !checkPrerequisites(code)) {
            return
        }

        // The code is still empty when either side is the contract account, because the
        // verification gate above was skipped.
        showLoadingDialog(false)
        val amount = requireView().findViewById<EditText>(R.id.coin_trans_amount).getTextString()
        AccountTransferRequest(fromAccId, toAccountId, amount, tokenId, code)
            .send(object : MexCallBack {
                override fun onResponse(response: Response) {
                    if (!handleResponse(response, baseActivity)) return

                    // The amount is read again after the response. The bonus tip needs a USD value
                    // of at least 100 on a spot to finance transfer. For example, 50 units at a
                    // rate of 2 gives 100 and shows the bonus tip, while 49.9 gives 99.8 and shows
                    // the plain success toast.
                    val inputAmount = requireView().findViewById<EditText>(R.id.coin_trans_amount).getTextFloat()
                    if (inputAmount * usdRate >= 100f &&
                        fromAccId == getSpotAccountType() &&
                        toAccountId == getFinanceAccountType()) {
                        showStringToast(R.string.transfer_bonus_tip)
                    } else {
                        showShortToast(R.string.transfer_suc)
                    }

                    // Calls DataLoader.onStart, where the two convert paths call onAccountSelected
                    // with a single account type.
                    DataLoader.onStart()
                    postEvent(TokenHolder(tokenId))
                    postEvent(EmptyModelF())
                }

                override fun onFailure(e: Exception) {
                    showShortToast(R.string.try_again_later)
                }
            })
    }

    /**
     * Asks for the USD price of the coin shown in coin_trans_name. The answer is used only if its
     * tokenId still equals the shown coin, so a reply for an earlier choice does not overwrite the
     * rate text.
     */
    private fun fetchConvertRate() {
        val symbol = requireView().findViewById<TextView>(R.id.coin_trans_name).getTextString()
        CoinConvertRateResult.getResponse(symbol, object : MexCallBack {
            override fun onResponse(response: Response) {
                if (!handleResponse(response, baseActivity)) return
                val rateResult = response as? CoinConvertRateResult ?: return
                val data = rateResult.data ?: return

                val fromCoin = data.tokenId
                val selectedFrom = requireView().findViewById<TextView>(R.id.coin_trans_name).getTextString()

                if (fromCoin == selectedFrom) {
                    val rateText = " 1 ${data.tokenId} ≈ ${data.convertPrice.formatFloat(5)} USD"
                    val spannable = SpannableString(getResString(R.string.convert_rate) + rateText)
                    val color = getColor(R.color.golden)
                    // The span starts at the total length minus the length of rateText, so only
                    // the appended rate is gold. For example, a 12 character label with a 20
                    // character rate colours characters 12 to 32.
                    spannable.setSpan(
                        ForegroundColorSpan(color),
                        spannable.length - rateText.length,
                        spannable.length,
                        Spanned.SPAN_EXCLUSIVE_INCLUSIVE
                    )
                    requireView().findViewById<TextView>(R.id.coin_convert_rate).setText(spannable)
                }
            }

            // A failure leaves the rate text as it was.
            override fun onFailure(e: Exception) = Unit
        })
    }

    /**
     * Both animators run for 300 ms with linear timing. Old update listeners are removed first, so
     * calling this again does not stack listeners. Collapse moves only the lower card and expand
     * moves only the upper one.
     */
    private fun setupAnimators() {
        collapseAnimator.apply {
            duration = 300
            interpolator = LinearInterpolator()
        }

        expandAnimator.apply {
            duration = 300
            interpolator = LinearInterpolator()
        }

        collapseAnimator.removeAllUpdateListeners()
        expandAnimator.removeAllUpdateListeners()
        collapseAnimator.addUpdateListener { updateBottomMargin(it) }
        expandAnimator.addUpdateListener { updateTopMargin(it) }
    }

    /**
     * The margin hits 0 on the last frame of the collapse. The 100 ms delay lets layout run first,
     * because a view's top is only updated after layout, and updateAccountPositions compares those
     * top values to learn which card is now upper.
     */
    private fun updateBottomMargin(animation: ValueAnimator) {
        val params = bottomAcc.layoutParams as ViewGroup.MarginLayoutParams
        // animatedValue is a boxed Int, so it is read back through its string form.
        params.topMargin = animation.animatedValue.toString().parseInt()
        bottomAcc.layoutParams = params

        if (params.topMargin == 0) {
            AppSession.mainHandler.postDelayed({
                updateAccountPositions()
                refreshBalance()
            }, 100)
        }
    }

    private fun updateTopMargin(animation: ValueAnimator) {
        val params = topAcc.layoutParams as ViewGroup.MarginLayoutParams
        params.topMargin = animation.animatedValue.toString().parseInt()
        topAcc.layoutParams = params
    }

    /**
     * Sets up the cards from fromAccId: spot goes to finance or contract, contract goes only to
     * spot, and finance goes only to spot. It then loads the balance, connects the click handlers
     * and the amount watcher, and may add the history menu.
     */
    private fun setupViews() {
        topAcc = requireView().findViewById(R.id.coin_trans_from)
        bottomAcc = requireView().findViewById(R.id.coin_trans_to)

        // The default precision is 8 decimals. Only a convert from the finance account
        // lowers it to 2.
        setDecimals(8)

        // showBalance means the finance account holds the coin. If the contract account holds it
        // too, the destination card gets the arrow and becomes pickable. If only the contract
        // account holds it, the contract account becomes the destination. If neither does, the
        // destination label is left as the layout sets it and toAccountId stays finance.
        var showBalance = false
        if (fromAccId == getSpotAccountType()) {
            toAccountId = getFinanceAccountType()
            requireView().findViewById<RTextView>(R.id.coin_trans_from).setText(tokenList[0])

            if (findFundingBalance(tokenId) != null) {
                requireView().findViewById<RTextView>(R.id.coin_trans_to).setText(tokenList[2])
                show(requireView().findViewById<RelativeLayout>(R.id.coin_transfer_fin_layout))
                requireView().findViewById<TextView>(R.id.coin_transfer_fin_tip).setText("1. ${getResString(R.string.coin_trans_fin_tip)}")
                requireView().findViewById<TextView>(R.id.coin_transfer_fin_tip).append("\n2. ${getResString(R.string.coin_trans_fin_tip2)}")
                requireView().findViewById<TextView>(R.id.coin_transfer_fin_tip).append("\n3. ${getResString(R.string.coin_trans_fin_tip3)}")
                show(requireView().findViewById<TextView>(R.id.coin_trans_usd))
                showBalance = true
            }

            if (findAccountBalance(tokenId) != null) {
                if (showBalance) {
                    requireView().findViewById<RTextView>(R.id.coin_trans_to).setIcon(arrowDrawable)
                } else {
                    requireView().findViewById<RTextView>(R.id.coin_trans_to).setText(tokenList[1])
                    toAccountId = getContractAccountType()
                }
            }

        } else if (fromAccId == getContractAccountType()) {
            requireView().findViewById<RTextView>(R.id.coin_trans_from).setText(tokenList[1])
            requireView().findViewById<RTextView>(R.id.coin_trans_to).setText(tokenList[0])
            toAccountId = getSpotAccountType()
        } else if (fromAccId == getFinanceAccountType()) {
            toAccountId = getSpotAccountType()
            requireView().findViewById<RTextView>(R.id.coin_trans_from).setText(tokenList[2])
            requireView().findViewById<RTextView>(R.id.coin_trans_to).setText(tokenList[0])

            // Only a convert out of the finance account lowers the precision to 2. A plain
            // transfer out of finance shows the transfer tip instead.
            if (isConvert) {
                setDecimals(2)
            } else {
                show(requireView().findViewById<TextView>(R.id.coin_transfer_tip))
            }
        }

        // Must run after the branches above, because it selects the balance finder from fromAccId
        // and toAccountId.
        refreshBalance()

        requireView().findViewById<ImageView>(R.id.coin_trans_switch).setOnClick(this)
        requireView().findViewById<RTextView>(R.id.coin_trans_from).setOnClick(this)
        requireView().findViewById<RTextView>(R.id.coin_trans_to).setOnClick(this)
        requireView().findViewById<TextView>(R.id.coin_trans_all).setOnClick(this)
        requireView().findViewById<TextView>(R.id.coin_trans_name).setOnClick(this)
        requireView().findViewById<TextView>(R.id.coin_transfer).setOnClick(this)
        requireView().findViewById<RelativeLayout>(R.id.coin_transfer_fin_layout).setOnClick(this)

        requireView().findViewById<TextView>(R.id.coin_transfer_fin_tip_2).text =
            getResString(R.string.coin_trans_fin_tip_2).fromHtml2()

        // Enables the submit button only while the field has text. The USD estimate shows only
        // when both the rate and the amount are positive; for example, 2 at a rate of 30000 shows
        // about 60000 USD.
        requireView().findViewById<EditText>(R.id.coin_trans_amount).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) = Unit
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) = Unit

            override fun afterTextChanged(s: Editable?) {
                s ?: return
                requireView().findViewById<TextView>(R.id.coin_transfer).setEnabled(s.isNotEmpty())

                val amount = s.toString().parseFloat()
                if (usdRate > 0f && amount > 0f) {
                    val usdValue = amount * usdRate
                    requireView().findViewById<TextView>(R.id.coin_trans_usd).text = "≈ ${usdValue.formatDollar()} USD"
                } else {
                    requireView().findViewById<TextView>(R.id.coin_trans_usd).clearTextView()
                }
            }
        })

        // The history menu is offered only for plain transfers.
        if (showHistory && !isConvert && !isStakeCoin) {
            setMenuIcon(R.drawable.icon_history)
        }
    }

    /**
     * Lists every account label except index 0, so picker position p maps to tokenList[p + 1]:
     * position 0 is the contract label and 1 is finance. The choice is always written into
     * coin_trans_to, whichever card was tapped, and updateAccountPositions then derives both ids
     * from the labels.
     */
    private fun showAccountPicker() {
        val dialog = ListDialog()
        dialog.setItems(tokenList.subList(1, tokenList.size), object : OnItemClickListener {
            override fun onItemClick(view: View, position: Int) {
                requireView().findViewById<RTextView>(R.id.coin_trans_to).text = tokenList[position + 1]
                updateAccountPositions()
                refreshBalance()
                dialog.dismiss()
            }
        })
        dialog.show()
    }

    /**
     * In convert mode a pick changes only the shown coin and fetches its rate again, leaving
     * coinName and tokenId as they are. Otherwise the picked name becomes both coinName and
     * tokenId, and the balance is reloaded.
     */
    private fun showCoinPicker() {
        val dialog = ListDialog()
        dialog.setItems(tokenNames, object : OnItemClickListener {
            override fun onItemClick(view: View, position: Int) {
                if (isConvert) {
                    selectedCoin = tokenNames[position]
                    requireView().findViewById<TextView>(R.id.coin_trans_name).text = selectedCoin
                    fetchConvertRate()
                } else {
                    coinName = tokenNames[position]
                    tokenId = coinName
                    refreshBalance()
                }
                dialog.dismiss()
            }
        })
        dialog.show()
    }

    /**
     * Finds the source balance with the finder that matches fromAccId and rebuilds tokenNames from
     * the account's balance list. When no balance is found it shows a network error, asks for the
     * page again and leaves the labels and usdRate unchanged. Otherwise it fills in the coin,
     * clears the amount, shows the free amount at getDecimals precision and, in convert or stake
     * mode, changes the screen into the convert layout.
     */
    private fun refreshBalance() {
        selectedBalance = null
        tokenNames.clear()

        var balanceList: List<BalanceInfo>? = null

        if (fromAccId == getSpotAccountType()) {
            selectedBalance = findSecondaryBalance(tokenId)

            // For the spot source, the coin list follows the destination account, not the
            // source.
            balanceList = if (toAccountId == getContractAccountType()) {
                AppSession.contractAccountInfo?.balance
            } else {
                AppSession.financeAccountInfo?.balance
            }
        } else if (fromAccId == getContractAccountType()) {
            selectedBalance = findAccountBalance(tokenId)
            balanceList = AppSession.contractAccountInfo?.balance
        } else if (fromAccId == getFinanceAccountType()) {
            selectedBalance = findFundingBalance(tokenId)
            balanceList = AppSession.financeAccountInfo?.balance
        } else {
            // Any other fromAccId leaves selectedBalance null, so the method stops at the network
            // error below.
            balanceList = AppSession.financeAccountInfo?.balance
        }

        balanceList?.forEach { balance ->
            tokenNames.add(balance.tokenId)
        }

        // remove drops only the first USD entry.
        tokenNames.remove("USD")

        if (selectedBalance == null) {
            showShortToast(R.string.network_error)
            requestPage()
            return
        }

        val rateInfo = AppSession.rates?.find { it.tokenId == tokenId }
        usdRate = rateInfo?.USD ?: 0f

        requireView().findViewById<TextView>(R.id.coin_trans_name).text = coinName
        requireView().findViewById<TextView>(R.id.coin_trans_unit).text = coinName
        // Clearing the amount makes the text watcher disable the submit button until something is
        // typed.
        requireView().findViewById<EditText>(R.id.coin_trans_amount).clearEditText()

        requireView().findViewById<TextView>(R.id.coin_trans_available).text =
            "${getResString(R.string.available)}: ${selectedBalance?.free?.formatDecimal(getDecimals(), false)} $coinName"

        if (isConvert || isStakeCoin) {
            setTitle(getResString(R.string.convert))
            requireView().findViewById<TextView>(R.id.coin_transfer).text = getResString(R.string.convert)
            requireView().findViewById<TextView>(R.id.coin_trans_label).text = getResString(R.string.coin_convert)
            requireView().findViewById<TextView>(R.id.coin_trans_name).setEnabled(false)
            requireView().findViewById<TextView>(R.id.coin_trans_name).clearDrawables()
            // In both convert and stake modes the coin label is forced to USDT and disabled, after
            // being set to coinName above.
            requireView().findViewById<TextView>(R.id.coin_trans_name).setText("USDT")
            hide(requireView().findViewById<RelativeLayout>(R.id.coin_trans_switch_layout))
            show(requireView().findViewById<TextView>(R.id.coin_convert_rate))
            show(requireView().findViewById<TextView>(R.id.coin_convert_tip))

            if (isStakeCoin) {
                hide(requireView().findViewById<RelativeLayout>(R.id.coin_transfer_fin_layout))
                hide(requireView().findViewById<TextView>(R.id.coin_transfer_fin_tip_2))
                hide(requireView().findViewById<TextView>(R.id.coin_trans_usd))

                // The stake rate comes from the cached AppSession.rates in USDT, with no request.
                // If no rate is cached, the rate text keeps its previous content.
                val rate = AppSession.rates?.find { it.tokenId == tokenId } ?: return
                val rateText = " 1 $coinName ≈ ${rate.USDT.formatFloat(5)} USDT"
                val spannable = SpannableString(getResString(R.string.convert_rate) + rateText)
                val color = getColor(R.color.golden)
                spannable.setSpan(
                    ForegroundColorSpan(color),
                    spannable.length - rateText.length,
                    spannable.length,
                    Spanned.SPAN_EXCLUSIVE_INCLUSIVE
                )
                requireView().findViewById<TextView>(R.id.coin_convert_rate).setText(spannable)
            } else {
                // A plain convert fetches its USD rate from the server instead.
                fetchConvertRate()
            }
        }
    }

    /**
     * Decides which card is upper by comparing their top pixel values. When the tops are equal,
     * for example both 0 before the first layout, coin_trans_to is taken as the upper card and so
     * as the source.
     */
    private fun updateAccountPositions() {
        if (requireView().findViewById<RTextView>(R.id.coin_trans_from).top <
            requireView().findViewById<RTextView>(R.id.coin_trans_to).top) {
            topAcc = requireView().findViewById(R.id.coin_trans_from)
            bottomAcc = requireView().findViewById(R.id.coin_trans_to)
        } else {
            topAcc = requireView().findViewById(R.id.coin_trans_to)
            bottomAcc = requireView().findViewById(R.id.coin_trans_from)
        }

        // The label index in tokenList is used as the index into TradeConstants.accountTypes,
        // so both lists must keep the same order. If no label matches, the previous ids are kept.
        tokenList.indices.forEach { index ->
            val widget = tokenList[index]
            if (widget == topAcc.getTextString()) {
                fromAccId = TradeConstants.accountTypes[index]
            }
            if (widget == bottomAcc.getTextString()) {
                toAccountId = TradeConstants.accountTypes[index]
            }
        }

        // The tip, terms block and USD estimate depend on direction. Leaving the finance account
        // shows the tip, entering it shows the terms, and any other pair hides all three.
        if (fromAccId == getFinanceAccountType()) {
            requireView().findViewById<TextView>(R.id.coin_transfer_tip).text = getResString(R.string.transfer_tip)
            show(requireView().findViewById<TextView>(R.id.coin_transfer_tip))
            hide(requireView().findViewById<RelativeLayout>(R.id.coin_transfer_fin_layout))
            hide(requireView().findViewById<TextView>(R.id.coin_trans_usd))
        } else if (toAccountId == getFinanceAccountType()) {
            hide(requireView().findViewById<TextView>(R.id.coin_transfer_tip))
            show(requireView().findViewById<RelativeLayout>(R.id.coin_transfer_fin_layout))
            show(requireView().findViewById<TextView>(R.id.coin_trans_usd))
        } else {
            hide(requireView().findViewById<TextView>(R.id.coin_transfer_tip))
            hide(requireView().findViewById<RelativeLayout>(R.id.coin_transfer_fin_layout))
            hide(requireView().findViewById<TextView>(R.id.coin_trans_usd))
        }
    }

    override fun onMenuClick() {
        // Does nothing when isExcluded returns true for this class name.
        if (isExcluded(javaClass.simpleName)) return

        // Falls back to the spot account when the upper card's label matches no entry.
        var initialAccount = getSpotAccountType()
        for (i in tokenList.indices) {
            val widget = tokenList[i]
            if (widget == topAcc.getTextString()) {
                initialAccount = TradeConstants.accountTypes[i]
            }
        }
        // Opens the history for the account in the upper card, which is the current source.
        FragmentNavigator.showCoinTransHistory(initialAccount, tokenId)
    }

    /**
     * Inflated without a parent; the base fragment is left to attach it.
     */
    override fun createContentView(): View = View.inflate(mainActivity, R.layout.fragment_coin_transfer, null)

    /**
     * Matches the tapped view against views looked up in the layout. After the isExcluded check,
     * each tap triggers at most one branch.
     */
    override fun onClick(view: View?) {
        if (isExcluded(javaClass.simpleName)) return

        when (view) {
            // Both animators start together. The swap is settled by updateBottomMargin when the
            // collapse reaches 0.
            requireView().findViewById<ImageView>(R.id.coin_trans_switch) -> {
                collapseAnimator.start()
                expandAnimator.start()
            }
            requireView().findViewById<TextView>(R.id.coin_trans_name) -> showCoinPicker()
            // Fills in the whole free balance at the current precision. With no selected balance,
            // the text is set to null.
            requireView().findViewById<TextView>(R.id.coin_trans_all) -> {
                requireView().findViewById<EditText>(R.id.coin_trans_amount).setText(
                    selectedBalance?.free?.formatDecimal(getDecimals(), false)
                )
            }
            requireView().findViewById<TextView>(R.id.coin_transfer) -> {
                // Checks come in this order: an empty balance, then a zero amount, then an amount
                // over the balance. For example, free 5 with amount 6 shows the limit message
                // ending in 5 and the coin name. With no selected balance the first check does not
                // fire, and the third compares against 0, so any positive amount is refused.
                if (selectedBalance?.free?.parseFloat() == 0f) {
                    showShortToast(R.string.insufficient_funds)
                    return
                }

                if (requireView().findViewById<EditText>(R.id.coin_trans_amount).getTextFloat() == 0f) {
                    showShortToast(R.string.input_amount)
                    return
                }

                val amount = requireView().findViewById<EditText>(R.id.coin_trans_amount).getTextFloat()
                if (amount > (selectedBalance?.free?.parseFloat() ?: 0f)) {
                    showMessageToast(
                        "${getResString(if (isConvert || isStakeCoin) R.string.ava_convert_amount else R.string.ava_trans_amount)} ${
                            selectedBalance?.free?.stripTrailingZeros(getDecimals(), false)
                        } $coinName"
                    )
                    return
                }

                when {
                    // Convert mode takes priority over stake mode. The other two paths start with
                    // an empty code, so the verify flow begins on the first tap unless it is
                    // skipped.
                    isConvert -> submitConvert()
                    isStakeCoin -> submitStake("")
                    else -> submitTransfer("")
                }
            }
            requireView().findViewById<RTextView>(R.id.coin_trans_from) -> {
                // Only a card with an icon opens the picker. setupViews gives the arrow only to
                // coin_trans_to, and only when both the finance and the contract accounts hold the
                // coin.
                if (requireView().findViewById<RTextView>(R.id.coin_trans_from).iconNormal != null) {
                    showAccountPicker()
                }
            }
            requireView().findViewById<RTextView>(R.id.coin_trans_to) -> {
                if (requireView().findViewById<RTextView>(R.id.coin_trans_to).iconNormal != null) {
                    showAccountPicker()
                }
            }
            // Flips the terms checkbox that submitTransfer requires for spot to finance transfers.
            requireView().findViewById<RelativeLayout>(R.id.coin_transfer_fin_layout) -> {
                requireView().findViewById<ImageView>(R.id.coin_transfer_fin_check).setSelected(
                    !requireView().findViewById<ImageView>(R.id.coin_transfer_fin_check).isSelected
                )
            }
        }
    }

    override fun onEvent(model: Any?) {
        when (model) {
            is SecurityVerification -> {
                // Type 1 matches the showCoinVerify(1) call in checkPrerequisites. The code goes
                // to the stake or the transfer path, never to convert.
                if (model.type == 1) {
                    if (isStakeCoin) {
                        submitStake(model.gaCode)
                    } else {
                        submitTransfer(model.gaCode)
                    }
                }
            }
            is EmptyModelF -> loadWhenVisible()
        }
    }

    /**
     * Without all three account snapshots it shows a network error, asks for the page again and
     * skips setup. Otherwise the title is set to transfer before setupViews, so refreshBalance can
     * replace it with the convert title. Stake mode needs the startUpConfig stake list to contain
     * tokenId, and a missing config counts as not staked.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val session = AppSession
        if (session.spotAccountInfo == null ||
            session.contractAccountInfo == null ||
            session.financeAccountInfo == null) {
            showShortToast(R.string.network_error)
            requestPage()
            return
        }

        isConvert = isUsd(coinName)
        isStakeCoin = session.startUpConfig?.stakeCoin?.contains(tokenId) == true
        setTitle(getResString(R.string.transfer))
        setupViews()
        setupAnimators()
    }
}
