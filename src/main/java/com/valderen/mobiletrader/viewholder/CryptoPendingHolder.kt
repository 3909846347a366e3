/*
 * Shows one open spot order in a recycled list row and lets the user cancel it. initViews looks up
 * the row's views once, and bindData fills them from a CryptoPending each time the row is bound.
 * bindData also installs a close-button handler tied to that item, which asks for confirmation in
 * an AlertDialogView. Its right button calls cancelOrder, which sends a CancelOrderRequest. When
 * the response passes handleResponse, cancelOrder calls DataLoader with the spot account type,
 * shows a success toast and posts an EmptyModelEvent.
 */
package com.valderen.mobiletrader.viewholder

import android.annotation.SuppressLint
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.valderen.mobiletrader.R
import com.valderen.mobiletrader.adapter.BaseHolder
import com.valderen.mobiletrader.request.CancelOrderRequest
import com.valderen.mobiletrader.core.DataLoader
import com.valderen.mobiletrader.common.AppUiHelper
import com.valderen.mobiletrader.common.formatShortTime
import com.valderen.mobiletrader.event.EmptyModelEvent
import com.valderen.mobiletrader.interfaces.OnAlertDialogBtnClickListener
import com.valderen.mobiletrader.network.model.CryptoPending
import com.valderen.mobiletrader.network.result.MexCallBack
import com.valderen.mobiletrader.network.result.Response
import com.valderen.mobiletrader.ui.widget.AlertDialogView

class CryptoPendingHolder(itemView: View) : BaseHolder<CryptoPending>(itemView) {

    private lateinit var nameView: TextView

    private lateinit var sideView: TextView

    private lateinit var timeView: TextView

    private lateinit var executedValueView: TextView

    private lateinit var priceValueView: TextView

    private lateinit var amountView: TextView

    private lateinit var priceView: TextView

    private lateinit var closeView: ImageView

    private lateinit var amountContView: TextView

    private lateinit var executedContView: TextView

    /**
     * Must run before bindData, because every lateinit view field is assigned only here, and
     * reading one before assignment throws.
     */
    override fun initViews() {
        nameView = findViewById(R.id.item_crypto_pending_name)
        sideView = findViewById(R.id.item_crypto_pending_side)
        timeView = findViewById(R.id.item_crypto_pending_time)
        closeView = findViewById(R.id.item_crypto_pending_close)
        priceView = findViewById(R.id.item_crypto_pending_price)
        priceValueView = findViewById(R.id.item_crypto_pending_price_value)
        amountView = findViewById(R.id.item_crypto_pending_amount)
        executedValueView = findViewById(R.id.item_crypto_pending_executed_value)
        amountContView = findViewById(R.id.item_crypto_pending_amount_cont)
        executedContView = findViewById(R.id.item_crypto_pending_executed)
    }

    @SuppressLint("SetTextI18n")
    override fun bindData(item: CryptoPending, position: Int) {
        // The token suffixes replace any earlier suffix, since the holder is reused
        priceView.text = "${priceView.text.toString().substringBefore("(")}(${item.quoteTokenId})"
        // This uses the same pattern as the price label. A label "Amount(BTC)" with base token
        // name ETH becomes "Amount(ETH)". A label with no "(" keeps its whole text, because
        // substringBefore returns the full string when the delimiter is missing, and the suffix is
        // appended.
        amountContView.text = "${amountContView.text.toString().substringBefore("(")}(${item.baseTokenName})"
        executedContView.text = "${executedContView.text.toString().substringBefore("(")}(${item.baseTokenName})"
        nameView.text = item.symbolName
        sideView.text = AppUiHelper.getCryptoSideText(item.side)
        sideView.setTextColor(AppUiHelper.getSideColor(item.side))
        timeView.text = item.time.formatShortTime()
        priceValueView.text = item.price
        amountView.text = item.origQty
        executedValueView.text = item.executedQty

        // The handler is replaced on every bind and captures the current item, so a reused row
        // cancels the order it now shows and not an earlier one.
        closeView.setOnClickListener {
            val alert = AlertDialogView()
            alert.setContent(AppUiHelper.getText(R.string.alert_cancel_order))
            alert.show()
            alert.setListener(object : OnAlertDialogBtnClickListener {
                override fun onRightClick() {
                    cancelOrder(item.orderId)
                }

                // This handler is empty, so only the right button leads to cancelOrder.
                override fun onLeftClick() {

                }
            })
        }
    }

    private fun cancelOrder(orderId: String) {
        CancelOrderRequest(orderId, true).fetch(object : MexCallBack {
            override fun onResponse(response: Response) {
                // When handleResponse returns false, nothing after it runs: there is no DataLoader
                // call, no success toast and no event.
                if (!AppUiHelper.handleResponse(response)) {
                    return
                }
                DataLoader.onAccountSelected(AppUiHelper.getSpotAccountType())
                AppUiHelper.showSuccessToast()
                AppUiHelper.postEvent(EmptyModelEvent())
            }

            // A failure only shows the try-again-later toast, and none of the success steps run.
            override fun onFailure(e: Exception) {
                AppUiHelper.showShortToast(R.string.try_again_later)
            }
        })
    }
}
