/*
 * Binds one pending contract order into a list row and lets the user cancel it after a
 * confirmation dialog. initViews looks up every view once, then bindData fills labels and values
 * from the ContractPending and sets a click handler on the close icon. Tapping close opens an
 * AlertDialogView, and only its right button calls requestCancel. requestCancel sends a
 * CancelOrderRequest with the order id and hands the outcome to CancelOrderCallback. The dialog
 * listener captures the order given to that bind, so a recycled row cancels the order it currently
 * shows.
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
import com.valderen.mobiletrader.event.EmptyModelE
import com.valderen.mobiletrader.interfaces.OnAlertDialogBtnClickListener
import com.valderen.mobiletrader.network.model.ContractPending
import com.valderen.mobiletrader.network.result.MexCallBack
import com.valderen.mobiletrader.network.result.Response
import com.valderen.mobiletrader.ui.widget.AlertDialogView

class CtrPendingHolder(itemView: View) : BaseHolder<ContractPending>(itemView) {

    private lateinit var name: TextView
    private lateinit var time: TextView
    private lateinit var lvg: TextView
    private lateinit var close: ImageView
    private lateinit var avg: TextView
    private lateinit var avgPrice: TextView
    private lateinit var executed: TextView
    private lateinit var price: TextView
    private lateinit var priceValue: TextView
    private lateinit var margin: TextView
    private lateinit var marginValue: TextView
    private lateinit var amount: TextView
    private lateinit var executedCont: TextView
    private lateinit var amountCont: TextView

    /**
     * bindData reads every lateinit field, so initViews has to have run first; reading one before
     * assignment throws UninitializedPropertyAccessException.
     */
    override fun initViews() {
        name = findViewById(R.id.item_pending_name) as TextView
        lvg = findViewById(R.id.item_pending_lvg) as TextView
        time = findViewById(R.id.item_pending_time) as TextView
        close = findViewById(R.id.item_pending_close) as ImageView
        price = findViewById(R.id.item_pending_price) as TextView
        priceValue = findViewById(R.id.item_pending_price_value) as TextView
        // The field names here don't follow one pattern: amount and executed hold values, and
        // amountCont and executedCont hold their labels. For price, avg and margin, the plain name
        // is the label and the longer name is the value.
        amount = findViewById(R.id.item_pending_amount) as TextView
        executed = findViewById(R.id.item_pending_executed_value) as TextView
        avg = findViewById(R.id.item_pending_avg) as TextView
        avgPrice = findViewById(R.id.item_pending_avg_price) as TextView
        margin = findViewById(R.id.item_pending_margin) as TextView
        marginValue = findViewById(R.id.item_pending_margin_value) as TextView
        amountCont = findViewById(R.id.item_pending_amount_cont) as TextView
        executedCont = findViewById(R.id.item_pending_executed) as TextView
    }

    @SuppressLint("SetTextI18n")
    override fun bindData(t: ContractPending, position: Int) {
        // A recycled holder keeps its label text between binds, so any earlier unit suffix is
        // cut at "(" before the current one is added. Without this, every rebind would add
        // another suffix.
        price.text = price.text.toString().substringBefore("(") + "(" + AppUiHelper.getQuoteToken(t.symbolId, t.quoteTokenId) + ")"
        // Worked case: a recycled label "Avg(BTC)" is cut to "Avg", then the new token is
        // appended, giving "Avg(USDT)". A label with no "(" is kept whole before the suffix is
        // added.
        avg.text = avg.text.toString().substringBefore("(") + "(" + AppUiHelper.getQuoteToken(t.symbolId, t.quoteTokenId) + ")"
        // Unlike price and avg, the margin suffix uses quoteTokenId directly and does not go
        // through getQuoteToken.
        margin.text = margin.text.toString().substringBefore("(") + "(" + t.quoteTokenId + ")"
        amountCont.text = amountCont.text.toString().substringBefore("(") + "(" + AppUiHelper.continueText + ")"
        executedCont.text = executedCont.text.toString().substringBefore("(") + "(" + AppUiHelper.continueText + ")"

        name.text = t.symbolName
        lvg.text = AppUiHelper.getPositionLabel(t.side, t.leverage)
        lvg.setTextColor(AppUiHelper.getSideColor(t.side))
        time.text = formatShortTime(t.time)
        // The values are shown as the model's strings, with no number formatting or colouring.
        priceValue.text = t.price
        amount.text = t.origQty
        executed.text = t.executedQty
        avgPrice.text = t.avgPrice
        marginValue.text = t.margin

        // Each bind sets a new listener, which replaces the one from the earlier bind of this
        // recycled view.
        close.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                val alert = AlertDialogView()
                alert.setContent(AppUiHelper.getText(R.string.alert_cancel_order))
                alert.show()
                alert.setListener(CancelDialogListener(this@CtrPendingHolder, t))
            }

        })
    }

    /**
     * Keeps the holder so the confirmed cancel goes through requestCancel, and keeps the order so
     * the id is read when the user confirms.
     */
    private class CancelDialogListener(
        private val holder: CtrPendingHolder,
        private val t: ContractPending,
    ) : OnAlertDialogBtnClickListener {
        override fun onRightClick() {
            holder.requestCancel(t.orderId)
        }

        /**
         * The left button does nothing here, so the order is left in place.
         */
        override fun onLeftClick() {

        }
    }

    /**
     * A new request object is made for each confirmed cancel, and its result goes to a fresh
     * CancelOrderCallback.
     */
    private fun requestCancel(id: String) {
        val request = CancelOrderRequest(id)
        request.fetch(CancelOrderCallback())
    }

    /**
     * Refreshes account data, shows a success toast and posts EmptyModelE, but only when
     * handleResponse accepts the response. A failure toasts try_again_later.
     */
    private class CancelOrderCallback : MexCallBack {

        override fun onResponse(response: Response) {
            if (!AppUiHelper.handleResponse(response)) return

            // The account reload uses the contract account type, so the contract balances reflect
            // the cancelled order.
            DataLoader.onAccountSelected(AppUiHelper.getContractAccountType())
            AppUiHelper.showSuccessToast()
            AppUiHelper.postEvent(EmptyModelE())
        }

        /**
         * Covers a request that ends in an exception, unlike a response that handleResponse
         * rejects.
         */
        override fun onFailure(e: Exception) {
            AppUiHelper.showShortToast(R.string.try_again_later)
        }

    }

}
