package com.valderen.mobiletrader.adapter

import android.view.ViewGroup
import com.valderen.mobiletrader.R
import com.valderen.mobiletrader.interfaces.OnItemClickListener
import com.valderen.mobiletrader.network.model.SingleTv
import com.valderen.mobiletrader.viewholder.SingleTvHolder

/**
 * Shows single-text rows and forwards clicks: the listener passed to the constructor is handed to
 * every SingleTvHolder it creates.
 */
class SingleTvAdapter(private var listener: OnItemClickListener) : BaseAdapter() {

    /**
     * viewType is not checked, so each row becomes a SingleTvHolder, and all of them share the one
     * listener.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseHolder<*> {
        return SingleTvHolder(
            inflater.inflate(R.layout.item_single_tv, parent, false),
            listener
        )
    }

    class SingleTvItem : AdapterItem<SingleTv>() {
        private val type = 1000

        override fun getViewType() = type

        companion object
    }
}
