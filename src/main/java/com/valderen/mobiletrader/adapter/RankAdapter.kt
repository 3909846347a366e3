/*
 * Shows rank rows: RankItem reports 1000, which onCreateViewHolder turns into a RankHolder.
 */
package com.valderen.mobiletrader.adapter

import android.view.ViewGroup
import com.valderen.mobiletrader.R
import com.valderen.mobiletrader.network.model.Rank
import com.valderen.mobiletrader.viewholder.LoadMoreHolder
import com.valderen.mobiletrader.viewholder.RankHolder

class RankAdapter : BaseAdapter() {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseHolder<*> {
        // Only 1000 gets a rank row; any other number, such as one from an item built for another
        // adapter, becomes a load-more row.
        return if (viewType == 1000)
            RankHolder(inflater.inflate(R.layout.item_rank, parent, false))
        else
            LoadMoreHolder(inflater.inflate(R.layout.item_load_more, parent, false))
    }

    class RankItem : AdapterItem<Rank>() {
        private val type = 1000

        override fun getViewType() = type

        companion object
    }
}
