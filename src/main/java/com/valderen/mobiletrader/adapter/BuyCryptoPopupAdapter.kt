/*
 * Builds a buy-crypto holder for every position, whatever its view type, with each item tagged
 * 1000 and carrying an untyped payload.
 */
package com.valderen.mobiletrader.adapter

import android.view.ViewGroup
import com.valderen.mobiletrader.R
import com.valderen.mobiletrader.viewholder.BuyCryptoPopHolder

class BuyCryptoPopupAdapter : BaseAdapter() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseHolder<*> =
        BuyCryptoPopHolder(inflater.inflate(R.layout.item_buy_crypto, parent, false))

    class BuyCryptoPopupItem : AdapterItem<Any>() {

        override fun getViewType(): Int {
            return ITEM_TYPE
        }

        companion object {
            const val ITEM_TYPE = 1000
        }
    }
}
