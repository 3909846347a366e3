/*
 * Shows one contract position and lets the user add margin to it, previewing the liquidation price
 * before the request is sent. bindViews reads the contract's multiplier and maintenance-margin
 * rate from locally cached symbol data, fills in the position figures and attaches the listeners.
 * loadRiskLimits can then replace that rate with the server's value. Each edit of the amount
 * recomputes the preview through estimateLiquidationPrice and enables confirm only for a valid
 * amount. Confirming sends a ModifyMarginRequest and reloads the page on success.
 */
package com.valderen.mobiletrader.ui.fragment

import android.annotation.SuppressLint
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.valderen.mobiletrader.R
import com.valderen.mobiletrader.common.AppUiHelper
import com.valderen.mobiletrader.common.formatDouble
import com.valderen.mobiletrader.common.getTextString
import com.valderen.mobiletrader.common.parseDouble
import com.valderen.mobiletrader.common.parseFloat
import com.valderen.mobiletrader.common.isOne
import com.valderen.mobiletrader.common.setOnClick
import com.valderen.mobiletrader.common.stripTrailingZeros
import com.valderen.mobiletrader.request.ModifyMarginRequest
import com.valderen.mobiletrader.event.EmptyModelV
import com.valderen.mobiletrader.network.model.ContractPosition
import com.valderen.mobiletrader.network.result.CtrSettingResult
import com.valderen.mobiletrader.network.result.MexCallBack
import com.valderen.mobiletrader.network.result.Response
import com.valderen.mobiletrader.ui.base.BackNavFragment

@SuppressLint("SetTextI18n")
class CtrAdjustFragment(
    val position: ContractPosition
) : BackNavFragment(), View.OnClickListener {
    /**
     * Stays 0 when bindViews finds no contract for the symbol. estimateLiquidationPrice then
     * returns "0" in every branch, because either its numerator or its divisor becomes zero.
     */
    private var contractMultiplier: Float = 0f
    private var reverse: Boolean = false
    /**
     * Default rate, used until a risk limit for the position's open side is found. bindViews
     * writes the cached limit first and loadRiskLimits may overwrite it later; in both loops the
     * last matching entry wins.
     */
    private var maintainMarginRate: Float = 0.005f

    override fun createContentView(): View? {
        val contentView: View = View.inflate(mainActivity, R.layout.fragment_ctr_adjust, null)
        return contentView
    }

    override fun onClick(v: View?) {
        // Ignores clicks that arrive too soon after the previous one, keyed on this class's simple
        // name, so a double tap does not send the margin change twice.
        if (AppUiHelper.isRapidClick(this::class.java.simpleName)) return
        when (v) {
            requireView().findViewById<TextView>(R.id.ctr_adjust_all) -> {
                // Fills the input with the full available balance, trimmed to 8 decimals. Setting
                // the text fires the amount TextWatcher, which updates the preview and the confirm
                // button.
                requireView().findViewById<EditText>(R.id.ctr_adjust_amount).setText(
                    position.coinAvailable.stripTrailingZeros(8, false)
                )
                requireView().findViewById<EditText>(R.id.ctr_adjust_amount).setSelection(requireView().findViewById<EditText>(R.id.ctr_adjust_amount).length())
            }
            requireView().findViewById<TextView>(R.id.ctr_adjust_confirm) -> {
                submitAdjust()
            }
        }
    }

    private fun submitAdjust() {
        // The text is sent exactly as typed. The range check happens earlier, in the TextWatcher
        // that only enables confirm for values above 0 and no greater than the available balance.
        val adjustAmount = requireView().findViewById<EditText>(R.id.ctr_adjust_amount).getTextString()
        AppUiHelper.showLoadingDialog(false)
        ModifyMarginRequest(position.symbolId, adjustAmount, position.isLong).send(object : MexCallBack {
            override fun onResponse(response: Response) {
                // handleResponse decides whether the reply counts as success; when it returns
                // false nothing else happens.
                if (!AppUiHelper.handleResponse(response, baseActivity)) return
                AppUiHelper.showSuccessToast()
                AppUiHelper.postEvent(EmptyModelV())
                // On success the page data is reloaded after the event is posted; a failure only
                // shows a retry toast.
                requestPage()
            }
            override fun onFailure(e: Exception) {
                AppUiHelper.showShortToast(R.string.try_again_later)
            }
        })
    }

    private fun loadRiskLimits() {
        // Errors, a rejected response and a reply that is not a CtrSettingResult all leave the
        // earlier rate in place.
        CtrSettingResult.getResponse(position.symbolId, object : MexCallBack {
            override fun onResponse(response: Response) {
                if (!AppUiHelper.handleResponse(response, baseActivity)) return
                val ctrSettingResult = response
                if (ctrSettingResult !is CtrSettingResult) return
                ctrSettingResult.data?.forEach { riskLimitRespond ->
                    riskLimitRespond.riskLimit.forEach { limit ->
                        if (limit.side == AppUiHelper.getOpenSide(position.isLong.isOne())) {
                            // The liquidation price already on screen is not recomputed here; the
                            // new rate only takes effect on the next edit of the amount.
                            maintainMarginRate = limit.maintainMargin.parseFloat()
                        }
                    }
                }
            }
            override fun onFailure(e: Exception) {}
        })
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setTitle(AppUiHelper.getText(R.string.adjust_margin))
        // bindViews runs first, so the cached rate is set before the asynchronous server reply can
        // replace it.
        bindViews()
        loadRiskLimits()
    }

    private fun bindViews() {
        val contract = AppUiHelper.findCryptoContractSymbol(position.symbolId)
        if (contract != null) {
            contractMultiplier = contract.baseTokenFutures.contractMultiplier.parseFloat()
            reverse = contract.isReverse
            val openSide = AppUiHelper.getOpenSide(position.isLong.isOne())
            contract.baseTokenFutures.riskLimits.forEach {
                if (it.side == openSide) {
                    maintainMarginRate = it.maintainMargin.parseFloat()
                }
            }
        }
        requireView().findViewById<TextView>(R.id.tvContractName).text = position.symbolId
        requireView().findViewById<TextView>(R.id.tvPositionSide).text = AppUiHelper.getPositionLabel(position.side, position.leverage)
        requireView().findViewById<TextView>(R.id.tvPositionSide).setTextColor(AppUiHelper.getSideColor(position.side))
        requireView().findViewById<TextView>(R.id.tvPosition).text = position.total + " " + AppUiHelper.getContinueText()
        requireView().findViewById<TextView>(R.id.tvMargin).text = position.margin + " " + position.unit
        requireView().findViewById<TextView>(R.id.tvAvailable).text = position.coinAvailable.stripTrailingZeros(8, false) + " " + position.unit
        requireView().findViewById<TextView>(R.id.tvPrice).text = position.liquidationPrice
        requireView().findViewById<TextView>(R.id.tvUnit).text = position.unit
        requireView().findViewById<TextView>(R.id.ctr_adjust_confirm).setOnClick(this)
        requireView().findViewById<TextView>(R.id.ctr_adjust_all).setOnClick(this)
        // Each edit either shows the estimate for the typed amount or, for empty or non-positive
        // input, restores the server's liquidation price.
        requireView().findViewById<EditText>(R.id.ctr_adjust_amount).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                val value = s.toString().parseFloat()
                if (value > 0f) {
                    requireView().findViewById<TextView>(R.id.tvPrice).text = estimateLiquidationPrice(value)
                } else {
                    requireView().findViewById<TextView>(R.id.tvPrice).text = position.liquidationPrice
                }
                // With coinAvailable "12.5", typing "13" disables confirm and "12.5" enables it.
                requireView().findViewById<TextView>(R.id.ctr_adjust_confirm).isEnabled = value > 0f && value <= position.coinAvailable.parseFloat()
            }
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
        })
    }

    // Estimates the liquidation price once the given margin has been added.
    private fun estimateLiquidationPrice(addedMargin: Float): String {
        val price: Double
        val amount: Double
        val entryPrice = position.avgPrice.parseDouble()
        val margin = position.margin.parseDouble()
        val total = position.total.parseFloat()
        val isLong = position.isLong.isOne()
        val dianAmount = position.total.parseDouble()
        val positionDollar: Double

        // The formula is chosen by position.isReverse, and within each branch by the position's
        // direction. The result is always amount / price, with the numerator and divisor built
        // differently per branch.
        if (position.isReverse) {
            positionDollar = 1 / entryPrice * contractMultiplier * total
            if (isLong) {
                amount = (1 + maintainMarginRate) * contractMultiplier * dianAmount
                price = positionDollar + margin + addedMargin
            } else {
                amount = (1 - maintainMarginRate) * contractMultiplier * dianAmount
                price = positionDollar - margin - addedMargin
            }
        } else {
            // Linear example: entryPrice 100, multiplier 1, total 10, margin 50, rate 0.005, long,
            // addedMargin 10. positionDollar is 1000, amount is 940, price is 9.95, and the result
            // is about 94.47.
            positionDollar = entryPrice * contractMultiplier * total
            if (isLong) {
                price = contractMultiplier * (1 - maintainMarginRate) * dianAmount
                amount = positionDollar - margin - addedMargin
            } else {
                price = contractMultiplier * (1 + maintainMarginRate) * dianAmount
                amount = positionDollar + margin + addedMargin
            }
        }

        // A non-positive divisor or a non-positive result both show "0" rather than a negative or
        // infinite price.
        val result = if (price > 0) amount / price else 0.0
        return if (result > 0) result.formatDouble(position.scale) else "0"
    }
}
