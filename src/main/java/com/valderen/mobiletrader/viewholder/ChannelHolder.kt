/*
 * Fills one buy-channel row from a Channel. initViews looks up the six child views once into
 * lateinit fields, and bindData must only run after that. bindData writes the texts and sets both
 * click listeners again on every call, replacing the earlier ones, so a reused row never acts for
 * a channel bound before.
 */
package com.valderen.mobiletrader.viewholder

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.valderen.mobiletrader.R
import com.valderen.mobiletrader.adapter.BaseHolder
import com.valderen.mobiletrader.common.AppUiHelper
import com.valderen.mobiletrader.common.formatFloat
import com.valderen.mobiletrader.common.loadImageUrl
import com.valderen.mobiletrader.event.AnchorPaths
import com.valderen.mobiletrader.network.model.Channel
import com.valderen.mobiletrader.ui.widget.DisclaimerDialog

/**
 * One buy-crypto channel's quote: what the amount buys there and the fee. A tap opens the
 * channel's disclaimer, which leads to its payment page; the payment view shows the channel's
 * payment method icons.
 */
class ChannelHolder(itemView: View) : BaseHolder<Channel>(itemView) {
    private lateinit var iconView: ImageView
    private lateinit var nameView: TextView
    private lateinit var amountView: TextView
    private lateinit var feeView: TextView
    private lateinit var timeView: TextView
    private lateinit var paymentView: View

    override fun initViews() {
        iconView = findViewById(R.id.item_channel_icon)
        nameView = findViewById(R.id.item_channel_name)
        amountView = findViewById(R.id.item_channel_amount)
        feeView = findViewById(R.id.item_channel_fee)
        timeView = findViewById(R.id.item_channel_time)
        paymentView = findViewById(R.id.item_channel_payment)
    }

    override fun bindData(data: Channel, position: Int) {
        // icon is used when it is non-empty, otherwise img; for example, icon "" and img "a.png"
        // loads a.png.
        iconView.loadImageUrl(data.icon.ifEmpty { data.img })
        nameView.text = data.name
        // The ≈ marks the bought amount as an estimate; it goes through formatFloat with 8, while
        // the fee below uses formatFloat's default.
        amountView.text = "≈ ${formatFloat(data.cryptoAmount, 8)} ${data.cryptoCurrency}"
        feeView.text = "${data.currencySymbol}${formatFloat(data.totalFee)} ${data.fiatCurrency}"
        timeView.text = data.processingTime
        // The event carries the tapped view and this channel's payment value; posting it is all
        // the row does, and the receiver of AnchorPaths reacts.
        paymentView.setOnClickListener { AppUiHelper.postEvent(AnchorPaths(it, data.payment)) }
        // A new dialog holding this channel is built on each tap.
        itemView.setOnClickListener { DisclaimerDialog(data).show() }
    }
}
