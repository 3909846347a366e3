/*
 * Lets the user set or cancel stop-loss and take-profit prices for one contract position.
 * onViewCreated binds the position, wires the click handlers and input watchers, and then loads
 * the stored settings, which switch the matching sections on. Two switches show or hide each price
 * section. Minus and plus buttons step the typed price by one unit of its last decimal. The
 * watchers limit decimals and enable or disable those buttons against the current and liquidation
 * prices. Confirm validates the inputs, then sends SetStopProfitLossRequest, or
 * CancelStopProfitLossRequest when both prices are zero. minusButtons, plusButtons and inputEt are
 * index-aligned (0 is loss, 1 is profit), and onClick relies on this to pair a button with its
 * field.
 */
package com.valderen.mobiletrader.ui.fragment

import android.annotation.SuppressLint
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.valderen.mobiletrader.R
import com.valderen.mobiletrader.ViewIds
import com.valderen.mobiletrader.request.CancelStopProfitLossRequest
import com.valderen.mobiletrader.request.SetStopProfitLossRequest
import com.valderen.mobiletrader.common.AppUiHelper
import com.valderen.mobiletrader.common.clearEditText
import com.valderen.mobiletrader.common.formatDouble
import com.valderen.mobiletrader.common.getTextFloat
import com.valderen.mobiletrader.common.getTextString
import com.valderen.mobiletrader.common.isOne
import com.valderen.mobiletrader.common.makeInvisible
import com.valderen.mobiletrader.common.parseDouble
import com.valderen.mobiletrader.common.parseFloat
import com.valderen.mobiletrader.common.setOnClick
import com.valderen.mobiletrader.common.show
import com.valderen.mobiletrader.network.model.ContractPosition
import com.valderen.mobiletrader.network.result.CtrLimitGetResult
import com.valderen.mobiletrader.network.result.MexCallBack
import com.valderen.mobiletrader.network.result.Response
import com.valderen.mobiletrader.ui.base.BackNavFragment
import kotlin.math.pow

class CtrLimitFragment(val position: ContractPosition) : BackNavFragment(), View.OnClickListener {

    override fun createContentView(): View {
        return View.inflate(activity, R.layout.fragment_ctr_limit, null)
    }

    /**
     * Index 0 belongs to the loss section and index 1 to the profit section, matching plusButtons
     * and inputEt. Changing the order would make buttons adjust the wrong field. Being lazy, the
     * list is built only after the view exists.
     */
    private val minusButtons by lazy {
        listOf(
            requireView().findViewById<ImageView>(ViewIds.ctrLimitLossMinus),
            requireView().findViewById<ImageView>(ViewIds.ctrLimitProfitMinus)
        )
    }

    private val plusButtons by lazy {
        listOf(
            requireView().findViewById<ImageView>(ViewIds.ctrLimitLossPlus),
            requireView().findViewById<ImageView>(ViewIds.ctrLimitProfitPlus)
        )
    }

    private val inputEt by lazy {
        listOf(
            requireView().findViewById<EditText>(ViewIds.ctrLimitInputLoss),
            requireView().findViewById<EditText>(ViewIds.ctrLimitInputProfit)
        )
    }

    /**
     * 是否是多单
     */
    private var isLong = true

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setTitle(AppUiHelper.getText(R.string.stop_p_l))
        bindPosition()
        loadStopSettings()
    }

    @SuppressLint("SetTextI18n")
    private fun bindPosition() {
        // A non-positive current price falls back to avgPrice parsed as a float. This assigns into
        // the shared position object, and the value is used later as a bound and as the default
        // text when a switch is turned on.
        if (position.currentPrice <= 0f)
            position.currentPrice = parseFloat(position.avgPrice)
        // isLong is set before the watchers are attached, so their first callbacks already see the
        // right direction.
        isLong = isOne(position.isLong)
        requireView().findViewById<TextView>(ViewIds.ctrLimitSymbol).text = position.symbolId
        requireView().findViewById<TextView>(ViewIds.ctrLimitSide).text =
            AppUiHelper.getPositionLabel(position.side, position.leverage)
        requireView().findViewById<TextView>(ViewIds.ctrLimitSide).setTextColor(AppUiHelper.getSideColor(position.side))
        minusButtons.forEach { setOnClick(it, this@CtrLimitFragment) }
        plusButtons.forEach { setOnClick(it, this@CtrLimitFragment) }
        setOnClick(requireView().findViewById<ImageView>(ViewIds.ctrLimitSwitchLoss), this@CtrLimitFragment)
        setOnClick(requireView().findViewById<ImageView>(ViewIds.ctrLimitSwitchProfit), this@CtrLimitFragment)
        setOnClick(requireView().findViewById<TextView>(ViewIds.ctrLimitConfirm), this@CtrLimitFragment)
        requireView().findViewById<EditText>(ViewIds.ctrLimitInputLoss).addTextChangedListener(object : TextWatcher {

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun afterTextChanged(s: Editable?) {
                val tempStr = s.toString()
                // This keeps at most position.scale decimals. With scale 2 and input "1.234", the
                // dot is at 1 and 5-2-1 is 2, so 1 < 2 holds and the last character is dropped,
                // giving "1.23". setText runs this watcher again, and on that pass 1 < 1 is false,
                // so the button update happens then. The early return stops the first pass from
                // using the rejected text.
                if (tempStr.contains(".") && tempStr.indexOf(".") < tempStr.length - position.scale - 1) {
                    requireView().findViewById<EditText>(ViewIds.ctrLimitInputLoss).setText(tempStr.substring(0, tempStr.length - 1))
                    requireView().findViewById<EditText>(ViewIds.ctrLimitInputLoss)
                        .setSelection(requireView().findViewById<EditText>(ViewIds.ctrLimitInputLoss).length())
                    return
                }
                // For a long position, minus stays enabled while the stop loss is at or above the
                // liquidation price, and plus while it is below the current price. For example,
                // with liquidation 90, current 100 and input 95, both are enabled, and at 100 plus
                // is disabled. A short position mirrors these checks.
                if (isLong) {
                    requireView().findViewById<ImageView>(ViewIds.ctrLimitLossMinus).isEnabled =
                        parseFloat(tempStr) >= parseFloat(position.liquidationPrice)
                    requireView().findViewById<ImageView>(ViewIds.ctrLimitLossPlus).isEnabled =
                        parseFloat(tempStr) < position.currentPrice
                } else {
                    requireView().findViewById<ImageView>(ViewIds.ctrLimitLossMinus).isEnabled =
                        parseFloat(tempStr) > position.currentPrice
                    requireView().findViewById<ImageView>(ViewIds.ctrLimitLossPlus).isEnabled =
                        parseFloat(tempStr) <= parseFloat(position.liquidationPrice)
                }
            }

        })
        requireView().findViewById<EditText>(ViewIds.ctrLimitInputProfit).addTextChangedListener(object : TextWatcher {
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun afterTextChanged(s: Editable?) {
                val tempStr = s.toString()
                if (tempStr.contains(".") && tempStr.indexOf(".") < tempStr.length - position.scale - 1) {
                    requireView().findViewById<EditText>(ViewIds.ctrLimitInputProfit).setText(tempStr.substring(0, tempStr.length - 1))
                    requireView().findViewById<EditText>(ViewIds.ctrLimitInputProfit)
                        .setSelection(requireView().findViewById<EditText>(ViewIds.ctrLimitInputProfit).length())
                    return
                }
                // For a long position, profit minus is enabled only above the current price, and
                // plus is always enabled. For a short position, minus is enabled while the price
                // is above zero, and plus while it is below the current price.
                if (isLong) {
                    requireView().findViewById<ImageView>(ViewIds.ctrLimitProfitMinus).isEnabled =
                        parseFloat(tempStr) > position.currentPrice
                    requireView().findViewById<ImageView>(ViewIds.ctrLimitProfitPlus).isEnabled = true
                } else {
                    requireView().findViewById<ImageView>(ViewIds.ctrLimitProfitMinus).isEnabled =
                        parseFloat(tempStr) > 0f
                    requireView().findViewById<ImageView>(ViewIds.ctrLimitProfitPlus).isEnabled =
                        parseFloat(tempStr) < position.currentPrice
                }
            }

        })
    }

    private fun submitClosePosition() {
        AppUiHelper.showLoading()
        // Used when both prices are zero. On an accepted response it shows success and calls
        // requestPage, and on failure it shows a retry toast.
        CancelStopProfitLossRequest(position.symbolId, position.isLong).send(object : MexCallBack {
            override fun onResponse(response: Response) {
                if (AppUiHelper.handleResponse(response, responseHost())) {
                    AppUiHelper.showSuccessToast()
                    requestPage()
                }
            }

            override fun onFailure(e: Exception) {
                AppUiHelper.showShortToast(R.string.try_again_later)
            }

        })
    }

    private fun submitStops() {
        val stop_loss = getTextFloat(requireView().findViewById<EditText>(ViewIds.ctrLimitInputLoss))
        val stop_profit = getTextFloat(requireView().findViewById<EditText>(ViewIds.ctrLimitInputProfit))
        // A switched-on section with a non-positive price blocks sending. A switched-off section
        // has been cleared by onClick, so it reads as zero and passes.
        if ((requireView().findViewById<ImageView>(ViewIds.ctrLimitSwitchLoss).isSelected
                    && stop_loss <= 0f)
            || (requireView().findViewById<ImageView>(ViewIds.ctrLimitSwitchProfit).isSelected
                    && stop_profit <= 0f)
        ) {
            AppUiHelper.showShortToast(R.string.input_valid_price)
            return
        }

        // Both zero means neither stop is wanted, so the cancel request is sent. Otherwise one
        // request carries both prices: loss 0 with profit 120 sends the loss as "0.0" and the
        // profit from its text.
        if (stop_loss + stop_profit <= 0f) {
            submitClosePosition()
        } else {
            submitStopOrder(
                priceText(requireView().findViewById(ViewIds.ctrLimitInputLoss), stop_loss),
                priceText(requireView().findViewById(ViewIds.ctrLimitInputProfit), stop_profit)
            )
        }
    }

    /**
     * A positive price is sent from the typed text through BigDecimal.toPlainString, so the digits
     * typed are kept instead of a float rendering. For example, "105.50" stays "105.50" and "1E+2"
     * becomes "100". Unparseable text falls back to the float's string, and non-positive values
     * send the float string such as "0.0".
     */
    private fun priceText(et: EditText, value: Float): String =
        if (value > 0f) getTextString(et).trim().toBigDecimalOrNull()?.toPlainString() ?: value.toString()
        else value.toString()

    private fun submitStopOrder(stop_loss: String, stop_profit: String) {
        AppUiHelper.showLoading()
        // On an accepted response it shows success and calls requestPage, and on failure it shows
        // a retry toast.
        SetStopProfitLossRequest(position.symbolId, stop_loss, stop_profit, position.isLong).send(object : MexCallBack {
            override fun onResponse(response: Response) {
                if (AppUiHelper.handleResponse(response, responseHost())) {
                    AppUiHelper.showSuccessToast()
                    requestPage()
                }
            }

            override fun onFailure(e: Exception) {
                AppUiHelper.showShortToast(R.string.try_again_later)
            }
        })
    }

    /**
     * Steps the price by one unit of its last decimal place. Text with a leading dot, a trailing
     * dot or more than one dot is left alone. If the field is empty, it is seeded instead.
     */
    private fun adjustPrice(priceView: EditText, plus: Boolean) {
        val v = getTextString(priceView).trim()
        if (v.isNotEmpty()) {
            if (v.startsWith(".") || v.endsWith(".") || v.indexOf(".") != v.lastIndexOf("."))
                return
            try {
                val dotIndex = v.indexOf(".")
                val decimal = if (dotIndex > -1) v.length - 1 - dotIndex else 0
                // For "100.25" with plus, decimal is 2 and inNumber is 10025. Adding 1 gives
                // 10026, which divided back and formatted to 2 decimals is "100.26". Minus returns
                // without change once the scaled value is zero or below.
                val inNumber = v.parseDouble() * 10.0.pow(decimal).toFloat()
                val deltaNumber: Double
                if (plus) {
                    deltaNumber = 1.0
                } else {
                    if (inNumber <= 0.0)
                        return
                    deltaNumber = -1.0
                }
                priceView.setText(
                    formatDouble((inNumber + deltaNumber) / 10.0.pow(decimal).toFloat(), decimal)
                )
                priceView.setSelection(priceView.text.length)
            } catch (e: Exception) {
                // Parse or format errors are printed and the field keeps its text.
                e.printStackTrace()
            }
            return
        }
        val cx: Float
        // For an empty field, the loss field starts from the liquidation price and the profit
        // field from the current price. A seed of zero or below leaves the field empty.
        when (priceView) {
            requireView().findViewById<EditText>(ViewIds.ctrLimitInputLoss) -> cx = parseFloat(position.liquidationPrice)
            requireView().findViewById<EditText>(ViewIds.ctrLimitInputProfit) -> cx = position.currentPrice
            else -> cx = 0f
        }
        if (cx <= 0f) return
        priceView.setText(cx.toString())
        priceView.setSelection(priceView.text.length)
    }

    private fun loadStopSettings() {
        AppUiHelper.showLoading()
        // The response carries which stops are already set and their prices.
        CtrLimitGetResult.getResponse(position.symbolId, position.isLong, object : MexCallBack {
            override fun onResponse(response: Response) {
                if (AppUiHelper.handleResponse(response, responseHost())) {
                    if (response !is CtrLimitGetResult) return
                    val data = response.data
                    // Missing data shows a network error and calls requestPage, the same as a
                    // failed request.
                    if (data == null) {
                        AppUiHelper.showShortToast(R.string.network_error)
                        requestPage()
                    } else {
                        if (data.stopLoss) {
                            // performClick turns the switch on, and its handler writes the current
                            // price into the field. The following setText then replaces it with
                            // the stored price, so the two steps must stay in this order.
                            requireView().findViewById<ImageView>(ViewIds.ctrLimitSwitchLoss).performClick()
                            requireView().findViewById<EditText>(ViewIds.ctrLimitInputLoss).setText(data.stopLossPrice)
                        }
                        if (data.stopProfit) {
                            requireView().findViewById<ImageView>(ViewIds.ctrLimitSwitchProfit).performClick()
                            requireView().findViewById<EditText>(ViewIds.ctrLimitInputProfit).setText(data.stopProfitPrice)
                        }
                    }
                }
            }

            override fun onFailure(e: Exception) {
                AppUiHelper.showShortToast(R.string.network_error)
                requestPage()
            }
        })
    }

    /**
     * A minus or plus button is matched to its field by position in the lists. The switches and
     * the confirm button are matched by comparing against the views found by id.
     */
    override fun onClick(v: View?) {
        if (v == null) return
        if (minusButtons.contains(v)) {
            for (index in 0..minusButtons.size - 1) {
                if (minusButtons[index] == v)
                    adjustPrice(inputEt[index], false)
            }
        } else if (plusButtons.contains(v)) {
            for (index in 0..plusButtons.size - 1) {
                if (plusButtons[index] == v)
                    adjustPrice(inputEt[index], true)
            }
        } else if (v == requireView().findViewById<ImageView>(ViewIds.ctrLimitSwitchLoss)) {
            // Each tap flips the selected state. Turning a switch on shows the section and
            // prefills the current price. Turning it off hides the section while keeping its
            // space, clears the field so submitStops reads zero for it, and hides the keyboard.
            v.isSelected = !v.isSelected
            if (v.isSelected) {
                requireView().findViewById<RelativeLayout>(ViewIds.ctrLimitLossLayout).show()
                requireView().findViewById<EditText>(ViewIds.ctrLimitInputLoss).setText(position.currentPrice.toString())
            } else {
                requireView().findViewById<RelativeLayout>(ViewIds.ctrLimitLossLayout).makeInvisible()
                clearEditText(requireView().findViewById(ViewIds.ctrLimitInputLoss))
                AppUiHelper.hideKeyboard()
            }
        } else if (v == requireView().findViewById<ImageView>(ViewIds.ctrLimitSwitchProfit)) {
            v.isSelected = !v.isSelected
            if (v.isSelected) {
                requireView().findViewById<RelativeLayout>(ViewIds.ctrLimitProfitLayout).show()
                requireView().findViewById<EditText>(ViewIds.ctrLimitInputProfit).setText(position.currentPrice.toString())
            } else {
                requireView().findViewById<RelativeLayout>(ViewIds.ctrLimitProfitLayout).makeInvisible()
                clearEditText(requireView().findViewById(ViewIds.ctrLimitInputProfit))
                AppUiHelper.hideKeyboard()
            }
        } else if (v == requireView().findViewById<TextView>(ViewIds.ctrLimitConfirm)) {
            // Confirm only validates and sends. The outcome is handled in the request callbacks.
            submitStops()
        }
    }

}
