/*
 * Lists coin addresses with one holder type. Every view type gets a CoinAddressHolder that shares
 * the adapter's click listener, and each item is tagged 1000.
 */
package com.valderen.mobiletrader.adapter

import android.view.ViewGroup
import com.valderen.mobiletrader.R
import com.valderen.mobiletrader.interfaces.OnItemClickListener
import com.valderen.mobiletrader.network.model.CoinAddress
import com.valderen.mobiletrader.viewholder.CoinAddressHolder

class CoinAddressAdapter(private val listener: OnItemClickListener) : BaseAdapter() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseHolder<*> =
        CoinAddressHolder(inflater.inflate(R.layout.item_coin_address, parent, false), listener)

    class CoinAddressItem : AdapterItem<CoinAddress>() {

        override fun getViewType(): Int {
            return ITEM_TYPE
        }

        companion object {
            const val ITEM_TYPE = 1000
        }
    }
}
