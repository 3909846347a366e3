/*
 * Shows one trade record and lets the user act on it: an open position, a pending order or a
 * history entry, chosen by positionMode 1, 2 or 3. The user can edit stop-loss and take-profit,
 * close the position or cancel the order. onViewCreated fills the fields, attaches TextWatchers to
 * both price inputs and only then toggles the switches, so the watchers have already set the step
 * buttons' enabled flags that onClick reads as the validity check before saving. onWsData rescales
 * live bid and ask into the shared Position and calls refreshPnl to recompute and redraw P/L. All
 * view lookups go through findViewCached, whose map is cleared when the view is destroyed.
 */
package com.valderen.mobiletrader.ui.fragment

import android.annotation.SuppressLint
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.valderen.mobiletrader.R
import com.valderen.mobiletrader.ViewIds
import com.valderen.mobiletrader.request.CancelOrderRequest2
import com.valderen.mobiletrader.request.ClosePositionRequest
import com.valderen.mobiletrader.request.PositionUpdateRequest
import com.valderen.mobiletrader.core.AppSession
import com.valderen.mobiletrader.common.AppUiHelper
import com.valderen.mobiletrader.common.formatDollar
import com.valderen.mobiletrader.common.formatPercent as formatPercentValue
import com.valderen.mobiletrader.common.formatStripped as formatAmount
import com.valderen.mobiletrader.common.formatStripped as formatVolume
import com.valderen.mobiletrader.common.formatWithSymbol
import com.valderen.mobiletrader.common.formatLongTime
import com.valderen.mobiletrader.common.formatDouble
import com.valderen.mobiletrader.common.getTextFloat
import com.valderen.mobiletrader.common.getTextString
import com.valderen.mobiletrader.common.parseDouble
import com.valderen.mobiletrader.common.parseFloat
import com.valderen.mobiletrader.common.setOnClick
import com.valderen.mobiletrader.common.show
import com.valderen.mobiletrader.common.hide
import com.valderen.mobiletrader.common.makeInvisible
import com.valderen.mobiletrader.event.EmptyModelE
import com.valderen.mobiletrader.interfaces.OnAlertDialogBtnClickListener
import com.valderen.mobiletrader.network.model.Position
import com.valderen.mobiletrader.network.model.WSResult
import com.valderen.mobiletrader.network.result.MexCallBack
import com.valderen.mobiletrader.network.result.Response
import com.valderen.mobiletrader.ui.base.BackNavFragment
import com.valderen.mobiletrader.ui.widget.AlertDialogView
import com.valderen.mobiletrader.ui.widget.ShareDialog
import com.valderen.mobiletrader.util.AppUtils
import com.valderen.mobiletrader.util.FragmentNavigator
import kotlin.math.pow

/**
 * Every field the screen reads or edits lives in the Position passed in, so price and P/L updates,
 * and saved stop-loss and take-profit values, are written back into that same object. positionMode
 * selects which rows are shown and what the close button does.
 */
@SuppressLint("SetTextI18n")
class PositionDetailFragment(
    var position: Position,
    var positionMode: Int
) : BackNavFragment(), View.OnClickListener {

    /**
     * Set in onViewCreated from tradeSide == 2. It flips the direction of every default price,
     * bound and P/L sign below.
     */
    private var isSell = false
    /**
     * Ask minus bid. It is refreshed on each quote and used as the extra gap that take-profit must
     * keep from the current price.
     */
    private var spread = 0f
    /**
     * Fraction of the current price used to prefill or seed stop-loss and take-profit.
     * onViewCreated replaces it with 0.5 / leverage, so leverage 10 gives 0.05 and leverage 100
     * gives 0.005.
     */
    private var stopOffset = 0.05f

    override fun createContentView(): View {
        return View.inflate(mainActivity, R.layout.fragment_position_detail, null)
    }

    /**
     * Routes every click to one branch by comparing the clicked view with the cached views. Each
     * branch returns, so at most one runs.
     */
    override fun onClick(v: View?) {
        if (v == findViewCached(ViewIds.position_top)) {// asset
            // Throttled under the class name so a quick double tap does not open the asset screen
            // twice.
            if (AppUiHelper.isThrottled(PositionDetailFragment::class.java.simpleName)) {
                return
            }
            FragmentNavigator.showAssetDetail(position.assetId, position.assetFullName)
            return
        }
        if (v == findViewCached(ViewIds.position_net_pl_txt)) {// netPL
            // In modes other than 1 this label explains net P/L; in position mode the same label
            // explains gross P/L instead.
            AppUtils.showMessageDialog(
                AppUiHelper.getText(if (positionMode != 1) R.string.net_p_l else R.string.gross_p_l),
                AppUiHelper.getText(if (positionMode != 1) R.string.tip_net_p_l else R.string.tip_gross)
            )
            return
        }
        if (v == findViewCached(ViewIds.position_gross_txt)) {// info
            AppUtils.showMessageDialog(
                AppUiHelper.getText(R.string.gross_p_l),
                AppUiHelper.getText(R.string.tip_gross)
            )
            return
        }
        if (v == findViewCached(ViewIds.position_mark_fee)) {// overnight
            AppUtils.showMessageDialog(
                AppUiHelper.getText(R.string.overnight_fee),
                AppUiHelper.getText(R.string.tip_overnight_fee)
            )
            return
        }
        if (v == findViewCached(ViewIds.position_loss_plus)) {// loss plus
            // Stepping goes through stepPriceInput. The resulting setText fires the input's
            // watcher, which recomputes button states, labels and the confirm state.
            stepPriceInput(findViewCached(ViewIds.position_input_loss) as EditText, true)
            return
        }
        if (v == findViewCached(ViewIds.position_loss_minus)) {// loss minus
            stepPriceInput(findViewCached(ViewIds.position_input_loss) as EditText, false)
            return
        }
        if (v == findViewCached(ViewIds.position_profit_plus)) {// profit plus
            stepPriceInput(findViewCached(ViewIds.position_input_profit) as EditText, true)
            return
        }
        if (v == findViewCached(ViewIds.position_profit_minus)) {// profit minus
            stepPriceInput(findViewCached(ViewIds.position_input_profit) as EditText, false)
            return
        }
        if (v == findViewCached(ViewIds.position_confirm)) {// save
            // Saving reuses the step buttons' enabled flags as range checks, since the watchers
            // disable minus below the lower bound and plus above the upper one. An active side
            // whose value is outside its range therefore blocks the request with a toast.
            if ((findViewCached(ViewIds.position_switch_loss) as ImageView).isSelected) {
                if (!(findViewCached(ViewIds.position_loss_minus) as ImageView).isEnabled || !(findViewCached(ViewIds.position_loss_plus) as ImageView).isEnabled) {
                    AppUiHelper.showShortToast(R.string.valid_loss)
                    return
                }
            }
            if ((findViewCached(ViewIds.position_switch_profit) as ImageView).isSelected) {
                if (!(findViewCached(ViewIds.position_profit_minus) as ImageView).isEnabled || !(findViewCached(ViewIds.position_profit_plus) as ImageView).isEnabled) {
                    AppUiHelper.showShortToast(R.string.valid_profit)
                    return
                }
            }
            // Saving needs a second confirmation, and only the right button sends the update; the
            // left button just closes the dialog.
            AlertDialogView().also { it.setContent(AppUiHelper.getText(R.string.alert_make_change))
                it.show()
                it.setListener(object : OnAlertDialogBtnClickListener {
                    override fun onLeftClick() {

                    }

                    override fun onRightClick() {
                        submitModifyOrder()
                    }
                })
            }
            return
        }
        if (v == findViewCached(ViewIds.position_close)) {// cancelorClose
            // The same button closes a position in mode 1 and cancels a pending order otherwise.
            // The dialog text and the request sent both follow that choice.
            AlertDialogView().also { it.setContent(AppUiHelper.getText(if (positionMode == 1) R.string.alert_close_position else R.string.alert_cancel_order))
                it.show()
                it.setListener(object : OnAlertDialogBtnClickListener {
                    override fun onLeftClick() {}
                    override fun onRightClick() {
                        if (positionMode == 1) {
                            requestClosePosition()
                        } else {
                            requestCancelOrder()
                        }
                    }
                })
            }
            return
        }
        // Toggles the stop-loss switch and shows or hides its input and estimate. Turning it off
        // makes the input invisible but keeps its text, so turning it back on restores the earlier
        // value.
        if (v == findViewCached(ViewIds.position_switch_loss)) {// loss
            (findViewCached(ViewIds.position_switch_loss) as ImageView).isSelected = !(findViewCached(ViewIds.position_switch_loss) as ImageView).isSelected
            if ((findViewCached(ViewIds.position_switch_loss) as ImageView).isSelected) {
                show(findViewCached(ViewIds.position_loss_layout) as RelativeLayout)
                show(findViewCached(ViewIds.position_loss_value) as TextView)
                // Prefills only when the field holds no positive price. With currentPrice 100 and
                // stopOffset 0.05, a buy gets 95 and a sell gets 105, always on the losing side.
                if (getTextFloat(findViewCached(ViewIds.position_input_loss) as EditText) <= 0) {
                    (findViewCached(ViewIds.position_input_loss) as EditText).setText(
                        position.currentPrice.times(
                            if (isSell) 1 + stopOffset else 1 - stopOffset
                        ).formatAmount(position.scale)
                    )
                }
            } else {
                (findViewCached(ViewIds.position_loss_layout) as RelativeLayout).makeInvisible()
                hide(findViewCached(ViewIds.position_loss_value) as TextView)
                // The keyboard is hidden because the input it may have been editing is now
                // invisible.
                AppUiHelper.hideKeyboard()
            }
            // Switch state is part of the unsaved-changes check, so the confirm button is
            // recomputed after every toggle.
            updateConfirmEnabled()

            return
        }
        if (v == findViewCached(ViewIds.position_switch_profit)) {// profit
            (findViewCached(ViewIds.position_switch_profit) as ImageView).isSelected = !(findViewCached(ViewIds.position_switch_profit) as ImageView).isSelected
            if ((findViewCached(ViewIds.position_switch_profit) as ImageView).isSelected) {
                // Same as the loss switch but mirrored. With currentPrice 100 and stopOffset 0.05
                // the prefill is 105 for a buy and 95 for a sell.
                show(findViewCached(ViewIds.position_profit_layout2) as RelativeLayout)
                show(findViewCached(ViewIds.position_profit_value) as TextView)
                if (getTextFloat(findViewCached(ViewIds.position_input_profit) as EditText) <= 0) {
                    (findViewCached(ViewIds.position_input_profit) as EditText).setText(
                        position.currentPrice.times(
                            if (isSell) 1 - stopOffset else 1 + stopOffset
                        ).formatAmount(position.scale)
                    )
                }
            } else {
                (findViewCached(ViewIds.position_profit_layout2) as RelativeLayout).makeInvisible()
                hide(findViewCached(ViewIds.position_profit_value) as TextView)
                AppUiHelper.hideKeyboard()
            }
            updateConfirmEnabled()

            return
        }
    }

    /**
     * A switched-off side is sent as 0, and the position stores 0 for that side after success.
     * That is what updateConfirmEnabled later reads as "not set".
     */
    private fun submitModifyOrder() {
        var loss = 0f
        if ((findViewCached(ViewIds.position_switch_loss) as ImageView).isSelected) {
            loss = getTextFloat(findViewCached(ViewIds.position_input_loss) as EditText)
        }
        var profit = 0f
        if ((findViewCached(ViewIds.position_switch_profit) as ImageView).isSelected) {
            profit = getTextFloat(findViewCached(ViewIds.position_input_profit) as EditText)
        }
        AppUiHelper.showLoadingDialog()

        // positionMode is passed along so the same request serves both open positions and pending
        // orders.
        PositionUpdateRequest(position.id, loss, profit, positionMode).send(object :
            MexCallBack {
            override fun onFailure(e: Exception) {

            }

            override fun onResponse(response: Response) {
                // handleResponse decides whether to continue. Only after it accepts the response
                // are the new values written into position, which makes updateConfirmEnabled see
                // no pending change and disable the button.
                if (!AppUiHelper.handleResponse(response, isPageHidden)) return
                position.stopLoss = loss
                position.takeProfit = profit
                AppUiHelper.showSuccessToast()
                updateConfirmEnabled()
                AppUiHelper.clearCurrentFocus()
            }
        })
    }

    /**
     * Moves the price by one unit of its last typed decimal. Each result is written back through
     * setText, so the input watcher trims and validates it.
     */
    private fun stepPriceInput(et: EditText, isPlus: Boolean) {
        val text: String = getTextString(et).trim()
        // With an empty field there is nothing to step from, so the field is seeded with the saved
        // stop or target, or the default offset price when none is saved. The raw Float.toString
        // text is then shortened by the watcher one character per pass until it fits
        // position.scale: with scale 5, 1.0823456 becomes 1.082345 and then 1.08234.
        if (text.isEmpty()) {
            var atprice = 0f
            if (et == findViewCached(ViewIds.position_input_loss)) {
                atprice =
                    if (position.stopLoss > 0) position.stopLoss else position.currentPrice.times(if (isSell) 1 + stopOffset else 1 - stopOffset)
            } else if (et == findViewCached(ViewIds.position_input_profit)) {
                atprice =
                    if (position.takeProfit > 0) position.takeProfit else position.currentPrice.times(if (isSell) 1 - stopOffset else 1 + stopOffset)
            }
            et.setText(atprice.toString())
            et.setSelection(et.length())
            return
        }
        // Text such as "1.", ".5" or "1.2.3" has no clear last decimal, so the click is ignored.
        if (text.endsWith(".") || text.startsWith(".") || text.indexOf(".") != text.lastIndexOf(".")) {
            return
        }
        try {
            val index = text.indexOf(".")
            var decimalPlaces = 0
            // Decimal places are counted from the typed text, not from position.scale. For "1.25",
            // index 1 and length 4 give 3 - 1 = 2.
            if (index > -1) {
                val endDecimals: Int = text.length - 1
                decimalPlaces = endDecimals - index
            }
            val value: Double = text.parseDouble()
            // Scales to an integer count of the last digit and steps by one. For "1.25" this gives
            // 125, then 126 for plus, which formatDouble turns back into "1.26" with 2 decimals.
            var newValue = value * 10.0f.pow(decimalPlaces)
            newValue = if (isPlus) {
                ++newValue
            } else {
                // Minus stops once the scaled value is not positive, so "0.01" can step to "0.00"
                // but no lower.
                if (newValue <= 0) {
                    return
                }
                --newValue
            }
            et.setText(formatDouble(newValue / 10.0f.pow(decimalPlaces), decimalPlaces))
            et.setSelection(et.length())
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * The confirm button stays disabled only when nothing differs from what is saved. Both
     * switches must match whether a saved value exists (value > 0), and each saved value must
     * equal its input. Example: stopLoss 0 with the switch off, and takeProfit 5 with the switch
     * on and input 5, leaves confirm disabled.
     */
    private fun updateConfirmEnabled() {
        var isAvailable = true
        if ((findViewCached(ViewIds.position_switch_loss) as ImageView).isSelected == position.stopLoss > 0) {
            if ((findViewCached(ViewIds.position_switch_profit) as ImageView).isSelected == position.takeProfit > 0) {
                if (position.stopLoss <= 0 || getTextFloat(findViewCached(ViewIds.position_input_loss) as EditText) == position.stopLoss) {
                    if (position.takeProfit <= 0 || getTextFloat(findViewCached(ViewIds.position_input_profit) as EditText) == position.takeProfit) {
                        isAvailable = false
                    }
                }
            }
        }
        (findViewCached(ViewIds.position_confirm) as TextView).isEnabled = isAvailable
    }

    /**
     * Writes the estimated USD result of exiting at each typed price. Inputs that are not positive
     * produce an empty amount after the label, because formatProfitUsd returns an empty string for
     * them.
     */
    private fun updateValueLabels() {
        (findViewCached(ViewIds.position_loss_value) as TextView).setText(
            AppUiHelper.getText(R.string.flow_loss) + " ≈ " + formatProfitUsd(
                getTextFloat(
                    findViewCached(
                        ViewIds.position_input_loss
                    ) as EditText
                )
            )
        )
        (findViewCached(ViewIds.position_profit_value) as TextView).setText(
            AppUiHelper.getText(R.string.profit) + " ≈ " + formatProfitUsd(
                getTextFloat(
                    findViewCached(
                        ViewIds.position_input_profit
                    ) as EditText
                )
            )
        )
    }

    /**
     * The exit-side quote is the bid for a buy and the ask for a sell. When that quote is positive
     * it becomes currentPrice and gross P/L is recomputed; with no quote yet the earlier gross is
     * kept and only redrawn.
     */
    private fun refreshPnl() {
        val px: Float = if (isSell) position.currAsk else position.currBid
        if (px > 0) {
            position.currentPrice = px
            position.gross = AppUiHelper.calcPnl(!isSell, position.executionPrice, px) * position.lot * position.vpl
            // Gross is converted to USD only when the base is judged to be USD. Depending on the
            // settle currency, it is divided by the price itself, divided by the settle rate's ask
            // when the settle code ends in USD, or multiplied by its bid. No conversion happens if
            // findCurRate returns null.
            if (AppUiHelper.isUsd(position.base)) {
                if (AppUiHelper.isUsd(position.settle)) {
                    position.gross = position.gross / px
                } else {
                    val tk = AppUiHelper.findCurRate(position.settle)
                    if (tk != null) {
                        position.gross = if (position.settle.endsWith("USD")) {
                            position.gross / tk.ask
                        } else {
                            position.gross * tk.bid
                        }
                    }
                }
            }
            // Both percentages are relative to usedMargin. Gross 12 on margin 200 gives 6 percent.
            position.grossPercent = position.gross * 100 / position.usedMargin
            // Net P/L adds swap (the overnight fee figure) to gross, matching the gross = diff -
            // swap seed in onViewCreated.
            position.diff = position.gross + position.swap
            position.diffPercent = position.diff * 100 / position.usedMargin
        }
        (findViewCached(ViewIds.position_ask_value) as TextView).text = formatWithSymbol(position.currAsk, position.scale, currencySymbol)
        (findViewCached(ViewIds.position_bid_value) as TextView).text = formatWithSymbol(position.currBid, position.scale, currencySymbol)
        (findViewCached(ViewIds.position_pl_value) as TextView).text = position.gross.formatDollar() + "\n" + position.grossPercent.formatPercentValue()
        (findViewCached(ViewIds.position_pl_value) as TextView).setTextColor(AppUiHelper.getColorByDirection(position.gross > 0))
        (findViewCached(ViewIds.position_net_pl_value) as TextView).text = position.diff.formatDollar() + " (" + position.diffPercent.formatPercentValue() + ")"
        (findViewCached(ViewIds.position_gross_value) as TextView).text = position.gross.formatDollar() + " (" + position.grossPercent.formatPercentValue() + ")"
        // History entries show net rather than gross in the headline P/L, overwriting the gross
        // text set just above.
        if (positionMode == 3) {
            (findViewCached(ViewIds.position_pl_value) as TextView).text = position.diff.formatDollar() + "\n" + position.diffPercent.formatPercentValue()
            (findViewCached(ViewIds.position_pl_value) as TextView).setTextColor(AppUiHelper.getColorByDirection(position.diff > 0))
        }
    }

    /**
     * Applies the same P/L formula and USD conversion as refreshPnl, but to a hypothetical exit
     * price. It changes no position fields, and it returns an empty string when the price or lot
     * is not positive.
     */
    private fun formatProfitUsd(inputPx: Float): String {
        var px = inputPx
        if (px <= 0 || position.lot <= 0) return ""
        var v: Float = AppUiHelper.calcPnl(!isSell, position.executionPrice, px) * position.lot * position.vpl
        if (AppUiHelper.isUsd(position.base)) {
            if (!AppUiHelper.isUsd(position.settle)) {
                val tk = AppUiHelper.findCurRate(position.settle)
                if (tk != null) {
                    v = if (position.settle.endsWith("USD")) v / tk.ask else v * tk.bid
                }
            } else {
                v = v / px
            }
        }
        return v.formatAmount() + " USD"
    }

    /**
     * Sharing is offered only when startup config has a non-empty share URL. The same throttle key
     * as the asset tap is used.
     */
    override fun onMenuClick() {
        if (AppUiHelper.isThrottled(PositionDetailFragment::class.java.simpleName)) {
            return
        }
        val config = AppSession.startUpConfig
        if (config != null && !config.shareUrl.isNullOrEmpty()) ShareDialog().also { it.bindPosition(position)
            it.show()
        }
    }

    /**
     * Setup order matters. isSell, spread and stopOffset must be set before the switches are
     * clicked, because those clicks prefill prices from them.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setTitle(AppUiHelper.getText(R.string.details))
        setTopMargin(20)
        (findViewCached(ViewIds.position_top) as LinearLayout).setOnClick(this)
        currencySymbol = AppUiHelper.getCurrencySymbol(position.base, position.settle, position.assetName)
        isSell = position.tradeSide == 2
        spread = position.currAsk - position.currBid
        stopOffset = 0.5f / position.leverage
        // Seeds gross from stored net minus swap so P/L has a value even when refreshPnl finds no
        // positive quote.
        position.gross = position.diff - position.swap
        position.grossPercent = position.gross * 100 / position.usedMargin
        refreshPnl()
        // A pending order has not executed, so every price field is set to its limit price. This
        // happens after refreshPnl, so the P/L drawn above was computed from the live quote.
        if (positionMode == 2) {
            position.executionPrice = position.price
            position.currentPrice = position.price
            position.currBid = position.price
            position.currAsk = position.price
        }
        (findViewCached(ViewIds.position_side_icon) as ImageView).setImageResource(if (isSell) R.drawable.icon_sell else R.drawable.icon_buy)
        (findViewCached(ViewIds.position_title_volume) as TextView).text = position.lot.formatVolume(8) + " " + position.assetName
        (findViewCached(ViewIds.position_title_price) as TextView).text = "@" + formatWithSymbol(position.executionPrice, position.scale, currencySymbol)
        (findViewCached(ViewIds.position_volume_value) as TextView).text = position.lot.formatVolume(8) + " " + AppUiHelper.localizeUnit(position.unit)
        (findViewCached(ViewIds.position_leverage_value) as TextView).text = position.leverage.formatVolume() + AppUiHelper.getLeverageUnit()
        (findViewCached(ViewIds.position_open_price_value) as TextView).text = formatWithSymbol(position.executionPrice, position.scale, currencySymbol)
        (findViewCached(ViewIds.position_margin_value) as TextView).text = position.usedMargin.formatDollar()
        (findViewCached(ViewIds.position_total_value) as TextView).text = (position.usedMargin * position.leverage).formatDollar()
        (findViewCached(ViewIds.position_ovfee_value) as TextView).text = position.swap.formatDollar()
        (findViewCached(ViewIds.position_open_time_value) as TextView).text = formatLongTime(position.createTime)
        (findViewCached(ViewIds.position_id_value) as TextView).text = position.pid
        (findViewCached(ViewIds.position_loss_plus) as ImageView).setOnClick(this)
        (findViewCached(ViewIds.position_loss_minus) as ImageView).setOnClick(this)
        (findViewCached(ViewIds.position_profit_plus) as ImageView).setOnClick(this)
        (findViewCached(ViewIds.position_profit_minus) as ImageView).setOnClick(this)
        (findViewCached(ViewIds.position_switch_loss) as ImageView).setOnClick(this)
        (findViewCached(ViewIds.position_switch_profit) as ImageView).setOnClick(this)
        (findViewCached(ViewIds.position_input_loss) as EditText).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            override fun afterTextChanged(s: Editable?) {
                val text = s.toString()
                // Drops the last character while more than position.scale digits follow the dot.
                // With scale 2, "1.234" has its dot at index 1, and 1 < 5 - 3, so it becomes
                // "1.23". The setText re-enters this watcher, which then passes "1.23" because 1 <
                // 1 is false.
                if (text.contains(".") && text.indexOf(".") < text.length - (position.scale + 1)) {
                    (findViewCached(ViewIds.position_input_loss) as EditText).setText(text.substring(0, text.length - 1))
                    (findViewCached(ViewIds.position_input_loss) as EditText).setSelection((findViewCached(ViewIds.position_input_loss) as EditText).length())
                    return
                }
                (findViewCached(ViewIds.position_loss_minus) as ImageView).isEnabled = parseFloat(text) >= (if (isSell) position.currAsk else position.executionPrice * 0.3f)
                (findViewCached(ViewIds.position_loss_plus) as ImageView).isEnabled = parseFloat(text) <= (if (isSell) 10000000.0f else position.currBid)
                updateValueLabels()
                updateConfirmEnabled()
            }

        })
        (findViewCached(ViewIds.position_input_profit) as EditText).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            override fun afterTextChanged(s: Editable?) {
                val text = s.toString()
                if (text.contains(".") && text.indexOf(".") < text.length - (position.scale + 1)) {
                    (findViewCached(ViewIds.position_input_profit) as EditText).setText(text.substring(0, text.length - 1))
                    (findViewCached(ViewIds.position_input_profit) as EditText).setSelection((findViewCached(ViewIds.position_input_profit) as EditText).length())
                    return
                }
                (findViewCached(ViewIds.position_profit_minus) as ImageView).isEnabled = parseFloat(text) >= (if (isSell) 0f else position.currAsk + spread)
                (findViewCached(ViewIds.position_profit_plus) as ImageView).isEnabled = parseFloat(text) <= (if (isSell) position.currBid - spread else 10000000.0f)
                updateValueLabels()
                updateConfirmEnabled()
            }

        })
        (findViewCached(ViewIds.position_input_loss) as EditText).setText(position.stopLoss.formatAmount(position.scale))
        (findViewCached(ViewIds.position_input_profit) as EditText).setText(position.takeProfit.formatAmount(position.scale))
        // performClick runs the onClick switch branch, which shows the stop-loss row. The prefill
        // there is skipped because the field already holds the saved positive value.
        if (position.stopLoss > 0) {
            (findViewCached(ViewIds.position_switch_loss) as ImageView).performClick()
        }
        if (position.takeProfit > 0) {
            (findViewCached(ViewIds.position_switch_profit) as ImageView).performClick()
        }
        // Only position mode sets categoryId and assetCode, and onWsData accepts only ticks whose
        // pos equals categoryId.
        if (positionMode == 1) {// position
            categoryId = 7
            assetCode = position.sid.toString()
            setMenuIcon(R.drawable.icon_share_white)
            hide(findViewCached(ViewIds.position_net_pl_layout) as LinearLayout)
            show(findViewCached(ViewIds.position_gross_layout) as LinearLayout)
            // For type 2 the open time shows the fill time instead of the creation time when a
            // fill time is known.
            if (position.type == 2 && position.filledTime > 0) {
                (findViewCached(ViewIds.position_open_time_value) as TextView).text = formatLongTime(position.filledTime)
            }
        } else if (positionMode == 2) {// order
            hide(findViewCached(ViewIds.position_ask_layout) as LinearLayout)
            hide(findViewCached(ViewIds.position_bid_layout) as LinearLayout)
            hide(findViewCached(ViewIds.position_ovfee_layout) as LinearLayout)
            hide(findViewCached(ViewIds.position_net_pl_layout) as LinearLayout)
            (findViewCached(ViewIds.position_open_price_title) as TextView).text = AppUiHelper.getText(R.string.pending_limit_price)
            (findViewCached(ViewIds.position_open_time_title) as TextView).text = AppUiHelper.getText(R.string.pending_order_time)
            (findViewCached(ViewIds.position_margin_value) as TextView).parent.also {
                if (it is ViewGroup) {
                    hide(it)
                }
            }
            (findViewCached(ViewIds.position_total_value) as TextView).parent.also {
                if (it is ViewGroup) {
                    hide(it)
                }
            }
            (findViewCached(ViewIds.position_top) as LinearLayout).getChildAt(2).also { hide(it) }
            (findViewCached(ViewIds.position_close) as TextView).text = AppUiHelper.getText(R.string.cancel_order)
            (findViewCached(ViewIds.position_id_title) as TextView).text = AppUiHelper.getText(R.string.oid)
            (findViewCached(ViewIds.position_id_value) as TextView).text = position.oid
        } else if (positionMode == 3) {// history
            hide(findViewCached(ViewIds.position_bid_layout) as LinearLayout)
            hide(findViewCached(ViewIds.position_bar_layout) as LinearLayout)
            hide(findViewCached(ViewIds.position_btn_layout) as LinearLayout)
            if (position.type == 2 && position.filledTime > 0) {
                (findViewCached(ViewIds.position_open_time_value) as TextView).text = formatLongTime(position.filledTime)
            }
            show(findViewCached(ViewIds.position_close_time_layout) as LinearLayout)
            (findViewCached(ViewIds.position_close_time_value) as TextView).text = formatLongTime(position.closeTime)
            // Rejected entries replace P/L with a declined label in the down color and switch the
            // id row to the order id.
            if (position.status == 4) {// rejected
                (findViewCached(ViewIds.position_pl_value) as TextView).text = AppUiHelper.getText(R.string.declined)
                (findViewCached(ViewIds.position_pl_value) as TextView).setTextColor(AppUiHelper.getDownColor())
                (findViewCached(ViewIds.position_close_time_title) as TextView).text = AppUiHelper.getText(R.string.declined_time)
                (findViewCached(ViewIds.position_id_title) as TextView).text = AppUiHelper.getText(R.string.oid)
                (findViewCached(ViewIds.position_id_value) as TextView).text = position.oid
            } else if (position.status == 3) {// cancel
                (findViewCached(ViewIds.position_pl_value) as TextView).text = AppUiHelper.getText(R.string.canceled)
                (findViewCached(ViewIds.position_pl_value) as TextView).setTextColor(AppUiHelper.getColor(R.color.grey7))
                (findViewCached(ViewIds.position_open_time_title) as TextView).text = AppUiHelper.getText(R.string.pending_order_time)
                (findViewCached(ViewIds.position_close_time_title) as TextView).text = AppUiHelper.getText(R.string.cancel_time)
                (findViewCached(ViewIds.position_open_price_title) as TextView).text = AppUiHelper.getText(R.string.limit_price)
                (findViewCached(ViewIds.position_margin_value) as TextView).parent.also {
                    if (it is ViewGroup) {
                        hide(it)
                    }
                }
                (findViewCached(ViewIds.position_id_title) as TextView).text = AppUiHelper.getText(R.string.oid)
                (findViewCached(ViewIds.position_id_value) as TextView).text = position.oid
            } else if (position.status == 2) {// deal
                (findViewCached(ViewIds.position_ask_title) as TextView).text = AppUiHelper.getText(R.string.closing_price)
                (findViewCached(ViewIds.position_ask_value) as TextView).text = formatWithSymbol(position.closeExecutionPrice, position.scale, currencySymbol)
                (findViewCached(ViewIds.position_close_time_title) as TextView).text = AppUiHelper.getText(R.string.close_time)
                show(findViewCached(ViewIds.position_gross_layout) as LinearLayout)
                show(findViewCached(ViewIds.position_close_type_layout) as LinearLayout)
                (findViewCached(ViewIds.position_close_type_value) as TextView).text = when (position.closeType) {
                    2 -> AppUiHelper.getText(R.string.self_closed) + "(" + AppUiHelper.getText(R.string.limit_price) + ")"
                    3 -> AppUiHelper.getText(R.string.forced_liquidation)
                    4 -> AppUiHelper.getText(R.string.take_profit)
                    5 -> AppUiHelper.getText(R.string.stop_loss)
                    else -> AppUiHelper.getText(R.string.self_closed) + "(" + AppUiHelper.getText(R.string.market_price) + ")"
                }
            }
            // Entries that never filled have no quote, fee or net P/L to show.
            if (position.status != 2) {
                hide(findViewCached(ViewIds.position_ask_layout) as LinearLayout)
                hide(findViewCached(ViewIds.position_ovfee_layout) as LinearLayout)
                hide(findViewCached(ViewIds.position_net_pl_layout) as LinearLayout)
            }
        }
        (findViewCached(ViewIds.position_confirm) as TextView).setOnClick(this)
        (findViewCached(ViewIds.position_gross_txt) as TextView).setOnClick(this)
        (findViewCached(ViewIds.position_net_pl_txt) as TextView).setOnClick(this)
        (findViewCached(ViewIds.position_mark_fee) as TextView).setOnClick(this)
        (findViewCached(ViewIds.position_close) as TextView).setOnClick(this)
        // Final confirm state, computed after every setText and switch click above.
        updateConfirmEnabled()
    }

    private fun requestCancelOrder() {
        AppUiHelper.showLoadingDialog()
        // On success an EmptyModelE event is posted and requestPage is called; a network failure
        // shows a retry toast.
        CancelOrderRequest2(position.id).send(object : MexCallBack {
            override fun onFailure(e: Exception) {
                AppUiHelper.showShortToast(R.string.try_again_later)
            }

            override fun onResponse(response: Response) {
                if (!AppUiHelper.handleResponse(response, isPageHidden)) return
                AppUiHelper.showShortToast(R.string.order_canceled)
                AppUiHelper.postEvent(EmptyModelE())
                requestPage()
            }
        })
    }

    /**
     * Closes the position after confirmation. A successful response posts the same event and calls
     * requestPage as cancelling does.
     */
    private fun requestClosePosition() {
        AppUiHelper.showLoadingDialog()
        ClosePositionRequest(position.id).send(object : MexCallBack {
            override fun onFailure(e: Exception) {

            }

            override fun onResponse(response: Response) {
                if (!AppUiHelper.handleResponse(response, isPageHidden)) return
                AppUiHelper.postEvent(EmptyModelE())
                requestPage()
            }
        })
    }

    /**
     * Only ticks for this asset and category are applied, and none while the page is hidden.
     * Prices arrive as integers scaled by digits: with digits 5, a bid of 108230 becomes 1.0823.
     */
    override fun onWsData(data: WSResult) {
        if (data.pos != categoryId || data.sid != position.sid) return
        if (isPageHidden) return
        AppUiHelper.updateAssetRate(position.sid, data.bid, data.ask)
        // A non-positive side leaves the previous price in place, yet spread and P/L are still
        // recomputed from both current values.
        if (data.bid > 0) {
            position.currBid = data.bid / 10.0f.pow(position.digits)
        }
        if (data.ask > 0) {
            position.currAsk = data.ask / 10.0f.pow(position.digits)
        }
        spread = position.currAsk - position.currBid
        refreshPnl()
    }

    override fun clearViewCache() {
        viewCache.clear()
    }

    /**
     * Looks up the view once and caches it by id. A null result is not cached, so a lookup made
     * before the view exists is retried on the next call.
     */
    override fun findViewCached(viewId: Int): View? {
        var view = viewCache[viewId]
        if (view == null) {
            view = this.view
            if (view != null) {
                view = view.findViewById<View?>(viewId)
                if (view != null) {
                    viewCache[viewId] = view
                }
            }
        }
        return view
    }

    /**
     * Holds views from the current view hierarchy only, keyed by resource id.
     */
    val viewCache = mutableMapOf<Int, View?>()

    override fun onDestroyView() {
        super.onDestroyView()
        // Clearing after destruction stops a recreated view hierarchy from receiving views of the
        // old one.
        clearViewCache()
    }
}
