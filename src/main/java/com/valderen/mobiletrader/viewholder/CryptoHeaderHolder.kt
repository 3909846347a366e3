/*
 * Binds the header of the crypto asset list. It shows a fixed net value title marked USD, the
 * total value or a mask, and a filter control whose taps go to the OnItemClickListener given at
 * construction.
 */
package com.valderen.mobiletrader.viewholder

import android.annotation.SuppressLint
import android.view.View
import android.widget.TextView
import com.valderen.mobiletrader.R
import com.valderen.mobiletrader.adapter.BaseHolder
import com.valderen.mobiletrader.core.AppSession
import com.valderen.mobiletrader.common.AppUiHelper
import com.valderen.mobiletrader.common.formatFloat as formatValue
import com.valderen.mobiletrader.interfaces.OnItemClickListener
import com.valderen.mobiletrader.network.model.CryptoHeader

class CryptoHeaderHolder(
    itemView: View,
    private var itemListener: OnItemClickListener
) : BaseHolder<CryptoHeader>(itemView) {
    private lateinit var titleText: TextView
    private lateinit var valueText: TextView
    private lateinit var filterText: TextView

    override fun initViews() {
        titleText = findViewById(R.id.item_title) as TextView
        valueText = findViewById(R.id.item_value) as TextView
        filterText = findViewById(R.id.item_filter) as TextView
    }

    @SuppressLint("SetTextI18n")
    override fun bindData(item: CryptoHeader, position: Int) {
        titleText.setText(AppUiHelper.getText(R.string.net_value) + "(USD)")
        val app = AppSession
        valueText.setText(
            if (app.isValueHidden()) "****" else (item.usdtValue * app.scale).formatValue()
        )
        filterText.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // The listener receives the tapped filter view and the position captured when this
                // row was bound.
                itemListener.onItemClick(v!!, position)
            }
        })
    }
}
