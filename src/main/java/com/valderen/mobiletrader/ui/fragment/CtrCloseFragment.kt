/*
 * Closes a contract position with either a limit or a market order. The screen starts in market
 * mode, and the toggle switches the price field between enabled input and "optimal market price".
 * Two pairs of plus and minus buttons step the price and amount fields through stepAmount. Every
 * edit runs refreshConfirmState, which also writes the quantity into the shared openRequest.
 * submitClose fills in the remaining request fields and sends it, reloading the page on success.
 */
package com.valderen.mobiletrader.ui.fragment

import android.annotation.SuppressLint
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import com.valderen.mobiletrader.R
import com.valderen.mobiletrader.common.AppUiHelper
import com.valderen.mobiletrader.common.clearEditText
import com.valderen.mobiletrader.common.formatDouble
import com.valderen.mobiletrader.common.getTextFloat
import com.valderen.mobiletrader.common.getTextString
import com.valderen.mobiletrader.common.hide
import com.valderen.mobiletrader.common.isOne
import com.valderen.mobiletrader.common.parseDouble
import com.valderen.mobiletrader.common.parseInt
import com.valderen.mobiletrader.common.setOnClick
import com.valderen.mobiletrader.common.show
import com.valderen.mobiletrader.core.TradeConstants
import com.valderen.mobiletrader.event.EmptyModelV
import com.valderen.mobiletrader.network.model.ContractPosition
import com.valderen.mobiletrader.network.model.CtrOpen
import com.valderen.mobiletrader.network.result.CtrOpenResult
import com.valderen.mobiletrader.network.result.MexCallBack
import com.valderen.mobiletrader.network.result.Response
import com.valderen.mobiletrader.ui.base.BackNavFragment
import kotlin.math.pow

class CtrCloseFragment(val position: ContractPosition) : BackNavFragment(), View.OnClickListener {
    /**
     * Index-aligned with plusButtons and inputFields: index 0 is the price field and index 1 the
     * amount field, and onClick depends on this pairing. The lazy lookups need the view, so they
     * can only be read from onViewCreated onward.
     */
    private val minusButtons: List<ImageView> by lazy {
        listOf(requireView().findViewById<ImageView>(R.id.ctr_close_price_minus), requireView().findViewById<ImageView>(R.id.ivMinusCount))
    }
    private val plusButtons: List<ImageView> by lazy {
        listOf(requireView().findViewById<ImageView>(R.id.ctr_close_price_plus), requireView().findViewById<ImageView>(R.id.ivPlusCount))
    }
    private val inputFields: List<EditText> by lazy {
        listOf(requireView().findViewById<EditText>(R.id.ctr_close_price), requireView().findViewById<EditText>(R.id.ctr_close_amount))
    }

    /**
     * One request object is reused for every submission. quantity is written on each edit by
     * refreshConfirmState, and the other fields are written by submitClose just before sending.
     */
    private val openRequest = CtrOpen()
    override fun createContentView(): View? {
        val contentView: View = View.inflate(mainActivity, R.layout.fragment_ctr_close, null)
        return contentView
    }

    override fun onClick(v: View?) {

        // Finds the clicked button's index and steps the input field at the same index, down for
        // minus and up for plus.
        if (minusButtons.contains(v)) {
            minusButtons.forEachIndexed { index, view ->
                if (view == v) {
                    inputFields[index].also {
                        stepAmount(it, last = false)
                    }
                }
            }
        } else if (plusButtons.contains(v)) {
            plusButtons.forEachIndexed { index, view ->
                if (view == v) {
                    inputFields[index].also {
                        stepAmount(it, last = true)
                    }
                }
            }
        } else if (v == requireView().findViewById<TextView>(R.id.ctr_close_confirm)) {
            submitClose()
        } else if (v == requireView().findViewById<TextView>(R.id.ctr_close_market)) {
            // Market mode disables the price input and hides its step buttons. Limit mode
            // re-enables them and prefills the current price.
            requireView().findViewById<TextView>(R.id.ctr_close_market).isSelected = !requireView().findViewById<TextView>(R.id.ctr_close_market).isSelected
            requireView().findViewById<EditText>(R.id.ctr_close_price).isEnabled = !requireView().findViewById<TextView>(R.id.ctr_close_market).isSelected
            // The setText in limit mode fires the price TextWatcher, which refreshes the button
            // again with the new text.
            refreshConfirmState()
            if (requireView().findViewById<TextView>(R.id.ctr_close_market).isSelected) {
                requireView().findViewById<TextView>(R.id.ctr_close_market).text = AppUiHelper.getText(R.string.market)
                requireView().findViewById<ImageView>(R.id.ctr_close_price_plus).hide()
                requireView().findViewById<ImageView>(R.id.ctr_close_price_minus).hide()
                requireView().findViewById<EditText>(R.id.ctr_close_price).hint = AppUiHelper.getText(R.string.optimal_market_price)
                requireView().findViewById<EditText>(R.id.ctr_close_price).clearEditText()
                requireView().findViewById<EditText>(R.id.ctr_close_price).clearFocus()
                requireView().findViewById<EditText>(R.id.ctr_close_price).background = null
                requireView().findViewById<EditText>(R.id.ctr_close_price).setPadding(AppUiHelper.dpToPxInt(10), AppUiHelper.dpToPxInt(10), 0, AppUiHelper.dpToPxInt(10))
            } else {
                requireView().findViewById<TextView>(R.id.ctr_close_market).text = AppUiHelper.getText(R.string.limit)
                requireView().findViewById<EditText>(R.id.ctr_close_price).hint = AppUiHelper.getText(R.string.input_price)
                requireView().findViewById<ImageView>(R.id.ctr_close_price_plus).show()
                requireView().findViewById<ImageView>(R.id.ctr_close_price_minus).show()
                requireView().findViewById<EditText>(R.id.ctr_close_price).background = AppUiHelper.getDrawable(R.drawable.input_oval_bg)
                requireView().findViewById<EditText>(R.id.ctr_close_price).setPadding(AppUiHelper.dpToPxInt(20), AppUiHelper.dpToPxInt(10), AppUiHelper.dpToPxInt(20), AppUiHelper.dpToPxInt(10))
                requireView().findViewById<EditText>(R.id.ctr_close_price).setText("${position.currentPrice}")
            }
        }
    }

    private fun submitClose() {
        AppUiHelper.showLoadingDialog()
        openRequest.symbolId = position.symbolId
        openRequest.price = requireView().findViewById<EditText>(R.id.ctr_close_price).getTextString()
        // Market mode sends "MARKET_PRICE" with whatever text the price field holds; otherwise
        // "INPUT" with the typed price.
        openRequest.priceType = if (requireView().findViewById<TextView>(R.id.ctr_close_market).isSelected) "MARKET_PRICE" else "INPUT"
        // A long position is closed with SELL_CLOSE and a short one with BUY_CLOSE.
        openRequest.side = (if (!position.isLong.isOne()) TradeConstants.OrderAction.BUY_CLOSE else TradeConstants.OrderAction.SELL_CLOSE).name
        CtrOpenResult.getResponse(openRequest, object : MexCallBack {
            override fun onResponse(response: Response) {
                if (!AppUiHelper.handleResponse(response, baseActivity)) return
                AppUiHelper.showSuccessToast()
                AppUiHelper.postEvent(EmptyModelV())
                requestPage()
            }

            // Failures are ignored here, with no toast.
            override fun onFailure(e: Exception) {
            }
        })
    }

    // Steps the value up or down by one unit of its last decimal place.
    private fun stepAmount(etAmount: EditText, last: Boolean) {
        // Works in units of the last decimal place typed, so the step size follows the precision
        // the user entered.
        var count = etAmount.getTextString().trim()
        if (count.isEmpty()) {
            // An empty amount field becomes "1"; an empty price field is left unchanged.
            if (etAmount == requireView().findViewById<EditText>(R.id.ctr_close_amount)) etAmount.setText("1")
            return
        }
        // A leading or trailing dot, or more than one dot, makes the value ambiguous, so nothing
        // changes.
        if (count.startsWith(".") || count.endsWith(".")) {
            return
        }
        val a: Int = count.indexOf(".")
        val b: Int = count.lastIndexOf(".")

        if (a != b) return
        try {
            var length: Int = 0
            if (a > -1) {
                // length is the number of digits after the dot, or 0 for a whole number.
                length = count.length - 1 - count.indexOf(".")
            }
            // Example: "1.25" gives length 2 and scaled 125. Plus gives 126 / 100, formatted as
            // "1.26".
            val scaled = count.parseDouble().times(10.0.pow(length).toFloat())
            // Minus stops at zero: "0" stays unchanged, while "0.1" can still drop to "0.0".
            if (!last && scaled <= 0.0) return
            count = scaled.plus(if (last) 1 else -1).div(10.0.pow(length).toFloat()).formatDouble(length)
            etAmount.setText(count)
            etAmount.setSelection(etAmount.length())
        } catch (e: Exception) {
            // Parse or format errors are printed and swallowed, leaving the field as it was.
            e.printStackTrace()
        }
    }

    private fun refreshConfirmState() {

        openRequest.quantity = requireView().findViewById<EditText>(R.id.ctr_close_amount).getTextString()
        // Confirm needs a whole quantity from 1 to available, plus either market mode or a price
        // above 0. With available "5", quantity "3" in market mode is accepted.
        requireView().findViewById<TextView>(R.id.ctr_close_confirm).isEnabled = (openRequest.quantity.parseInt() in 1..position.available.parseInt()) && (requireView().findViewById<TextView>(R.id.ctr_close_market).isSelected || requireView().findViewById<EditText>(R.id.ctr_close_price).getTextFloat() > 0f)
    }

    @SuppressLint("SetTextI18n")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setTitle(AppUiHelper.getText(R.string.close_p))
        // The screen opens in market mode, so no price is needed before confirming.
        requireView().findViewById<TextView>(R.id.ctr_close_market).isSelected = true
        requireView().findViewById<TextView>(R.id.tvCtrName).text = position.symbolId
        requireView().findViewById<TextView>(R.id.tvPisitionSide).text = AppUiHelper.getPositionLabel(position.side, position.leverage)
        requireView().findViewById<TextView>(R.id.tvPisitionSide).setTextColor(AppUiHelper.getSideColor(position.side))
        minusButtons.forEach {
            it.setOnClick(this)
        }
        plusButtons.forEach {
            it.setOnClick(this)
        }
        requireView().findViewById<TextView>(R.id.ctr_close_market).setOnClick(this)
        requireView().findViewById<TextView>(R.id.ctr_close_confirm).setOnClick(this)
        requireView().findViewById<EditText>(R.id.ctr_close_price).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(
                p0: CharSequence?,
                p1: Int,
                p2: Int,
                p3: Int
            ) {
            }

            override fun onTextChanged(
                p0: CharSequence?,
                p1: Int,
                p2: Int,
                p3: Int
            ) {
            }

            override fun afterTextChanged(p0: Editable?) {
                refreshConfirmState()
            }
        })
        requireView().findViewById<EditText>(R.id.ctr_close_amount).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(
                p0: CharSequence?,
                p1: Int,
                p2: Int,
                p3: Int
            ) {
            }

            override fun onTextChanged(
                p0: CharSequence?,
                p1: Int,
                p2: Int,
                p3: Int
            ) {
            }

            override fun afterTextChanged(p0: Editable?) {
                if (p0 == null) return
                refreshConfirmState()
                // Index 1 is the amount pair: minus is enabled only above 1 and plus only below
                // the available quantity.
                minusButtons[1].isEnabled = p0.toString().parseInt() > 1
                plusButtons[1].isEnabled = p0.toString().parseInt() < position.available.parseInt()
            }
        })
        // The listeners are attached before this, so prefilling the full available quantity also
        // sets the button states.
        requireView().findViewById<EditText>(R.id.ctr_close_amount).setText(position.available)
        requireView().findViewById<TextView>(R.id.tvCanClose).text = AppUiHelper.getText(R.string.can_close) + ": " + position.available
        refreshConfirmState()
    }

}
