/*
 * bindData takes Any. CryptoInfo and Payments supply an icon and a name; any other object shows
 * its toString with no icon. A tap posts a DataWrapper of the same object that was bound.
 */
package com.valderen.mobiletrader.viewholder

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.valderen.mobiletrader.R
import com.valderen.mobiletrader.adapter.BaseHolder
import com.valderen.mobiletrader.common.AppUiHelper
import com.valderen.mobiletrader.common.hide
import com.valderen.mobiletrader.common.loadImageUrl
import com.valderen.mobiletrader.common.show
import com.valderen.mobiletrader.event.DataWrapper
import com.valderen.mobiletrader.network.model.CryptoInfo
import com.valderen.mobiletrader.network.model.Payments

/**
 * One choice in the buy-crypto pop-up lists: a coin, a currency symbol or a payment method. A tap
 * posts the choice (wrapped in a DataWrapper) to the buy page.
 */
class BuyCryptoPopHolder(itemView: View) : BaseHolder<Any>(itemView) {
    private lateinit var iconView: ImageView
    private lateinit var nameView: TextView

    override fun initViews() {
        iconView = findViewById(R.id.item_buy_crypto_icon)
        nameView = findViewById(R.id.item_buy_crypto_name)
    }

    override fun bindData(data: Any, position: Int) {
        val icon = when (data) {
            is CryptoInfo -> data.image
            is Payments -> data.icon
            else -> ""
        }
        // The icon is hidden when it is empty and shown again otherwise, because a recycled holder
        // may still have it hidden from a previous item.
        if (icon.isEmpty()) iconView.hide() else {
            iconView.show()
            iconView.loadImageUrl(icon)
        }
        nameView.text = when (data) {
            is CryptoInfo -> data.symbol
            is Payments -> data.name
            else -> data.toString()
        }
        // The listener is set again on every bind, so a recycled row posts its current item, not
        // an earlier one.
        itemView.setOnClickListener { AppUiHelper.postEvent(DataWrapper(data)) }
    }
}
