/*
 * Renders one finished position in a history list and opens its detail screen on tap. bindData
 * writes the asset name and a side line with quantity, unit and execution price. It colours the
 * P/L and rate values by the sign of diff, then switches labels, texts and visibility on the
 * status code. Tapping the row hands the bound Position to FragmentNavigator.showPositionDetail
 * with the argument 3.
 */
package com.valderen.mobiletrader.viewholder

import android.annotation.SuppressLint
import android.view.View
import android.widget.TextView
import com.valderen.mobiletrader.R
import com.valderen.mobiletrader.adapter.BaseHolder
import com.valderen.mobiletrader.common.AppUiHelper
import com.valderen.mobiletrader.common.formatPercent
import com.valderen.mobiletrader.common.formatStripped as formatQuantity
import com.valderen.mobiletrader.common.formatShortTime
import com.valderen.mobiletrader.common.formatDollar as formatSignedValue
import com.valderen.mobiletrader.common.formatWithSymbol
import com.valderen.mobiletrader.common.hide
import com.valderen.mobiletrader.common.show
import com.valderen.mobiletrader.network.model.Position
import com.valderen.mobiletrader.util.FragmentNavigator

class FinanceHistoryHolder(itemView: View) : BaseHolder<Position>(itemView) {

    private lateinit var nameView: TextView
    private lateinit var sideView: TextView
    private lateinit var plView: TextView
    private lateinit var plValueView: TextView
    private lateinit var rateView: TextView
    private lateinit var rateValueView: TextView
    private lateinit var timeView: TextView
    private lateinit var timeValueView: TextView

    override fun initViews() {
        nameView = findViewById(R.id.item_fin_history_name) as TextView
        sideView = findViewById(R.id.item_fin_history_side) as TextView
        plView = findViewById(R.id.item_fin_history_pl) as TextView
        plValueView = findViewById(R.id.item_fin_history_pl_value) as TextView
        rateView = findViewById(R.id.item_fin_history_rate) as TextView
        rateValueView = findViewById(R.id.item_fin_history_rate_value) as TextView
        timeView = findViewById(R.id.item_fin_history_time) as TextView
        timeValueView = findViewById(R.id.item_fin_history_time_value) as TextView
    }

    @SuppressLint("SetTextI18n")
    override fun bindData(data: Position, position: Int) {
        // A new listener is set on every bind, so a recycled row opens the position it now shows
        // rather than one it held before.
        itemView.setOnClickListener(HistoryPositionClickListener(data))
        nameView.text = data.assetName
        sideView.text = AppUiHelper.localizeOrderSide(data.tradeSide.toString())
        // Builds "<side>, <quantity> <unit> @ <symbol><price>". The quantity goes through
        // formatStripped with 8, and the price through formatWithSymbol with the position's scale.
        // The currency symbol is picked from base, settle and asset name.
        sideView.append(", ${data.lot.formatQuantity(8)} " +
                "${AppUiHelper.localizeUnit(data.unit)} @ ${formatWithSymbol(data.executionPrice, data.scale,
                AppUiHelper.getCurrencySymbol(data.base, data.settle, data.assetName))}")
        // Only a diff strictly above 0.0 passes true. A diff of exactly 0.0 gets the same colour
        // as a loss.
        plValueView.setTextColor(AppUiHelper.getColorByDirection(data.diff > 0.0f))
        rateValueView.setTextColor(AppUiHelper.getColorByDirection(data.diff > 0.0f))
        timeValueView.text = formatShortTime(data.closeTime)

        // Status 2 shows P/L and the percent rate. Statuses 3 and 4 replace P/L with a status word
        // in a fixed colour and hide the rate pair. Any other status leaves these labels, texts
        // and visibilities as the row's previous bind left them.
        when (data.status) {
            2 -> {
                plView.text = AppUiHelper.getText(R.string.p_l)
                plValueView.text = data.diff.formatSignedValue()
                timeView.text = AppUiHelper.getText(R.string.close_time)
                // The rate views are shown again here because a recycled row may have had them
                // hidden by status 3 or 4.
                show(rateView)
                show(rateValueView)
                rateValueView.text = data.diffPercent.formatPercent()
            }
            3 -> {
                timeView.text = AppUiHelper.getText(R.string.cancel_time)
                plView.text = AppUiHelper.getText(R.string.status)
                plValueView.text = AppUiHelper.getText(R.string.canceled)
                // This overrides the diff-based colour set above, so the status colour must come
                // after the direction colour.
                plValueView.setTextColor(AppUiHelper.getColor(R.color.grey7))
                hide(rateView)
                hide(rateValueView)
            }
            4 -> {
                plView.text = AppUiHelper.getText(R.string.status)
                plValueView.text = AppUiHelper.getText(R.string.declined)
                plValueView.setTextColor(AppUiHelper.getColor(R.color.red))
                timeView.text = AppUiHelper.getText(R.string.cancel_time)
                hide(rateView)
                hide(rateValueView)
            }
        }
    }

    /**
     * Keeps the Position captured at bind time, so onClick needs nothing from the holder.
     */
    class HistoryPositionClickListener(private val position: Position) : View.OnClickListener {
        override fun onClick(v: View) {
            FragmentNavigator.instance.showPositionDetail(position, 3)
        }
    }
}
