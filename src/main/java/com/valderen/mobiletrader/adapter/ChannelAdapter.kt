/*
 * Lists channel rows, with every view type mapped to ChannelHolder on the buy-channel layout and
 * each item tagged 1000.
 */
package com.valderen.mobiletrader.adapter

import android.view.ViewGroup
import com.valderen.mobiletrader.R
import com.valderen.mobiletrader.network.model.Channel
import com.valderen.mobiletrader.viewholder.ChannelHolder

class ChannelAdapter : BaseAdapter() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseHolder<*> =
        ChannelHolder(inflater.inflate(R.layout.item_buy_channel, parent, false))

    class ChannelItem : AdapterItem<Channel>() {

        override fun getViewType(): Int {
            return ITEM_TYPE
        }

        companion object {
            const val ITEM_TYPE = 1000
        }
    }
}
