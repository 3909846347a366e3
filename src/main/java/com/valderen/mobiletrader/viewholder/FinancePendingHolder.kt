/*
 * Renders one pending order with a cancel icon and opens its detail on tap. The icon opens a
 * confirm dialog whose right button calls requestCancel, which shows a loading dialog and sends a
 * CancelOrderRequest2. On a success reported by handleResponse, CancelOrderCallback shows a toast
 * and, one second later on the main handler, posts an EmptyModelE event. A failure only shows a
 * retry toast.
 */
package com.valderen.mobiletrader.viewholder

import android.annotation.SuppressLint
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.valderen.mobiletrader.R
import com.valderen.mobiletrader.adapter.BaseHolder
import com.valderen.mobiletrader.request.CancelOrderRequest2
import com.valderen.mobiletrader.core.AppSession
import com.valderen.mobiletrader.common.AppUiHelper
import com.valderen.mobiletrader.common.formatStripped as formatQuantity
import com.valderen.mobiletrader.common.formatShortTime
import com.valderen.mobiletrader.common.formatWithSymbol
import com.valderen.mobiletrader.event.EmptyModelE
import com.valderen.mobiletrader.interfaces.OnAlertDialogBtnClickListener
import com.valderen.mobiletrader.network.model.Position
import com.valderen.mobiletrader.network.result.MexCallBack
import com.valderen.mobiletrader.network.result.Response
import com.valderen.mobiletrader.ui.widget.AlertDialogView
import com.valderen.mobiletrader.util.FragmentNavigator

class FinancePendingHolder(itemView: View) : BaseHolder<Position>(itemView) {

    private lateinit var nameView: TextView
    private lateinit var sideView: TextView
    private lateinit var quantityView: TextView
    private lateinit var quantityValueView: TextView
    private lateinit var priceView: TextView
    private lateinit var timeView: TextView
    private lateinit var closeView: ImageView

    /**
     * Called only from CancelConfirmListener.onRightClick, with the id of the Position bound when
     * the dialog was opened.
     */
    private fun requestCancel(orderId: String) {
        AppUiHelper.showLoadingDialog()
        CancelOrderRequest2(orderId).send(CancelOrderCallback())
    }

    override fun initViews() {
        nameView = findViewById(R.id.item_fin_pending_name) as TextView
        sideView = findViewById(R.id.item_fin_pending_side) as TextView
        quantityView = findViewById(R.id.item_fin_pending_quantity) as TextView
        quantityValueView = findViewById(R.id.item_fin_pending_quantity_value) as TextView
        priceView = findViewById(R.id.item_fin_pending_price_value) as TextView
        timeView = findViewById(R.id.item_fin_pending_time_value) as TextView
        closeView = findViewById(R.id.item_fin_pending_close) as ImageView
    }

    @SuppressLint("SetTextI18n")
    override fun bindData(data: Position, position: Int) {
        // The unit suffix is replaced on each bind, keeping the label text before "(", so the
        // label shows the unit of the bound order.
        val text = quantityView.text.toString().substringBefore("(")
        // If the label has no "(", substringBefore returns the whole text, so the unit suffix is
        // appended to it. For example, "Quantity" becomes "Quantity(<unit>)", and later binds
        // replace only the part inside the parentheses.
        quantityView.text = "$text(${AppUiHelper.localizeUnit(data.unit)})"

        itemView.setOnClickListener(PendingPositionClickListener(data))
        nameView.text = data.assetName
        sideView.text = AppUiHelper.localizeOrderSide(data.tradeSide.toString())
        // The side is followed by a bullet, then the leverage through formatStripped with no
        // argument, then the leverage unit from AppUiHelper.
        sideView.append(" \u2022 ${data.leverage.formatQuantity()}${AppUiHelper.getLeverageUnit()}")
        quantityValueView.text = data.lot.formatQuantity(8)
        val currencySymbol = AppUiHelper.getCurrencySymbol(data.base, data.settle, data.assetName)
        priceView.text = formatWithSymbol(data.price, data.scale, currencySymbol)
        timeView.text = formatShortTime(data.createTime)
        // This is replaced on each bind and captures this bind's data, so confirming cancels the
        // order the row currently shows.
        closeView.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                val dialogView = AlertDialogView()
                dialogView.setContent(AppUiHelper.getText(R.string.alert_cancel_order))
                dialogView.show()
                dialogView.setListener(CancelConfirmListener(this@FinancePendingHolder, data))
            }
        })
    }

    /**
     * Mirrors the history row listener but passes 2 to showPositionDetail for pending orders.
     */
    class PendingPositionClickListener(private val position: Position) : View.OnClickListener {
        override fun onClick(v: View) {
            FragmentNavigator.instance.showPositionDetail(position, 2)
        }
    }

    /**
     * A nested, not inner, class, so it holds no reference to the holder or its views, which may
     * have been rebound by the time the response arrives.
     */
    class CancelOrderCallback : MexCallBack {
        override fun onResponse(response: Response) {
            val success = AppUiHelper.handleResponse(response)
            // When handleResponse reports false, this callback shows no toast and posts no event.
            if (!success) return
            AppUiHelper.showShortToast(R.string.order_canceled)
            // After 1000 ms, OrderCanceledRunnable runs on the main handler and posts EmptyModelE
            // once the success toast is showing.
            AppSession.instance.mainHandler.postDelayed(OrderCanceledRunnable(), 1000L)
        }

        override fun onFailure(e: Exception) {
            AppUiHelper.showShortToast(R.string.try_again_later)
        }

        class OrderCanceledRunnable : Runnable {
            override fun run() {
                AppUiHelper.postEvent(EmptyModelE())
            }
        }
    }

    /**
     * Holds the holder and the Position from the bind that opened the dialog. Only the right
     * button acts; onLeftClick does nothing.
     */
    class CancelConfirmListener(private val holder: FinancePendingHolder,
                                private val position: Position
    ) : OnAlertDialogBtnClickListener {

        override fun onLeftClick() { }

        override fun onRightClick() {
            holder.requestCancel(position.id)
        }
    }
}
