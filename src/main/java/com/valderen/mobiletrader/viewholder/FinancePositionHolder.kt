/*
 * Fills one list row from a Position: asset name, a side/lot/price line, the session's margin
 * level, gross result with its percentage, and close and share buttons. The views are lateinit, so
 * initViews must run before bindData. bindData also writes gross and grossPercent back onto the
 * Position it is given. Closing goes from a confirm dialog to closePosition, whose
 * ClosePositionRequest, once the response is handled, waits one second and then reloads account
 * finance and posts an EmptyModelE. Sharing goes through onShareClick in the companion object,
 * which returns early when throttled or when no share URL is configured.
 */
package com.valderen.mobiletrader.viewholder

import android.annotation.SuppressLint
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.valderen.mobiletrader.R
import com.valderen.mobiletrader.adapter.BaseHolder
import com.valderen.mobiletrader.request.ClosePositionRequest
import com.valderen.mobiletrader.core.AppSession
import com.valderen.mobiletrader.core.DataLoader
import com.valderen.mobiletrader.common.AppUiHelper
import com.valderen.mobiletrader.common.formatStripped as formatFloat
import com.valderen.mobiletrader.common.formatDollar as formatMoney
import com.valderen.mobiletrader.common.formatPercent
import com.valderen.mobiletrader.common.formatWithSymbol
import com.valderen.mobiletrader.common.hide
import com.valderen.mobiletrader.event.EmptyModelE
import com.valderen.mobiletrader.interfaces.OnAlertDialogBtnClickListener
import com.valderen.mobiletrader.network.model.Position
import com.valderen.mobiletrader.network.result.MexCallBack
import com.valderen.mobiletrader.network.result.Response
import com.valderen.mobiletrader.ui.widget.AlertDialogView
import com.valderen.mobiletrader.ui.widget.ShareDialog
import com.valderen.mobiletrader.util.FragmentNavigator

class FinancePositionHolder(itemView: View) : BaseHolder<Position>(itemView) {

    private lateinit var nameView: TextView
    private lateinit var sideView: TextView
    private lateinit var marginLevelView: TextView
    private lateinit var grossView: TextView
    private lateinit var rateView: TextView
    private lateinit var closeButton: ImageView
    private lateinit var shareButton: ImageView

    override fun initViews() {
        nameView = findViewById(R.id.item_fin_position_name) as TextView
        sideView = findViewById(R.id.item_fin_position_side) as TextView
        marginLevelView = findViewById(R.id.item_fin_position_margin_level) as TextView
        grossView = findViewById(R.id.item_fin_position_gross_value) as TextView
        rateView = findViewById(R.id.item_fin_position_rate_value) as TextView
        closeButton = findViewById(R.id.item_fin_position_close) as ImageView
        shareButton = findViewById(R.id.item_fin_position_share) as ImageView
    }

    @SuppressLint("SetTextI18n")
    override fun bindData(data: Position, position: Int) {
        // Each bind replaces the row's listener, so a recycled row opens the Position it is
        // currently bound to.
        itemView.setOnClickListener { FragmentNavigator.showPositionDetail(data, 1) }

        nameView.text = data.assetName
        val side = data.tradeSide.toString()
        sideView.text = AppUiHelper.localizeOrderSide(side)
        // append adds to the localized side set just above, so the order matters: the line reads
        // "<side>, <lot> <unit> @ <price>", with the lot formatted with argument 8 and the price
        // using the Position's scale and currency symbol.
        sideView.append(", " + data.lot.formatFloat(8) + " " + AppUiHelper.localizeUnit(data.unit) + " @ " + formatWithSymbol(
            data.executionPrice, data.scale, AppUiHelper.getCurrencySymbol(data.base, data.settle, data.assetName)
        ))
        // There is no else branch, so without a session margin level the view keeps whatever text
        // and color it already had.
        if (AppSession.hasMarginLevel()) {
            marginLevelView.text = AppSession.user.marginLevel
            AppSession.applyMarginColor(marginLevelView)
        }
        // Gross result is the price difference minus swap, shown also as a percentage of the used margin
        data.gross = data.diff - data.swap
        // With diff 12 and swap 2, gross is 10; with usedMargin 50, grossPercent is 10 * 100 / 50
        // = 20. Both values are stored on the Position.
        data.grossPercent = data.gross * 100 / data.usedMargin
        grossView.text = data.gross.formatMoney()
        rateView.text = data.grossPercent.formatPercent()
        // A gross of exactly zero gets the same color as a gain, because the test is >= 0.
        grossView.setTextColor(AppUiHelper.getColorByDirection(data.gross >= 0))
        rateView.setTextColor(AppUiHelper.getColorByDirection(data.gross >= 0))

        closeButton.setOnClickListener {
            val dialog = AlertDialogView()
            dialog.setContent(AppUiHelper.getText(R.string.alert_close_position))
            dialog.show()
            dialog.setListener(object : OnAlertDialogBtnClickListener {
                override fun onRightClick() {
                    // Only the right button closes the position; the left button's handler is
                    // empty.
                    closePosition(data.id)
                }

                override fun onLeftClick() {
                }
            })
        }
        shareButton.setOnClickListener { onShareClick(data, it) }
        if (AppUiHelper.cacheDirectory == null) hide(shareButton)
    }

    /**
     * Shows the loading dialog and then sends the close request for this position id.
     */
    private fun closePosition(id: String) {
        AppUiHelper.showLoadingDialog()
        ClosePositionRequest(id).send(object : MexCallBack {
            override fun onResponse(response: Response) {
                // If handleResponse returns false, nothing is reloaded and no event is posted.
                if (!AppUiHelper.handleResponse(response)) return
                // After 1000 ms on the main handler, account finance is reloaded first and then
                // EmptyModelE is posted.
                AppSession.mainHandler.postDelayed({
                    DataLoader.loadAccountFinance()
                    AppUiHelper.postEvent(EmptyModelE())
                }, 1000)
            }

            override fun onFailure(e: Exception) {}

        })
    }

    companion object {
        private fun onShareClick(data: Position, view: View?) {
            // Uses the "share" throttle key, so repeated taps inside the throttle window return
            // early.
            if (AppUiHelper.isThrottled("share")) return
            val shareUrl = AppSession.startUpConfig?.shareUrl
            // The share URL only decides whether the dialog opens; the dialog gets the Position
            // through bindPosition.
            if (shareUrl.isNullOrEmpty()) return
            val dialog = ShareDialog()
            dialog.bindPosition(data)
            dialog.show()
        }
    }
}
