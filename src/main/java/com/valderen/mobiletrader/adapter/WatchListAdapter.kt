/*
 * Lists watch-list assets, each wrapped in a WatchListItem with view type 1000; any other view
 * type is shown as a show-more row.
 */
package com.valderen.mobiletrader.adapter

import android.view.ViewGroup
import com.valderen.mobiletrader.R
import com.valderen.mobiletrader.network.model.Asset
import com.valderen.mobiletrader.viewholder.ShowMoreHolder
import com.valderen.mobiletrader.viewholder.WatchListHolder

class WatchListAdapter : BaseAdapter() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseHolder<*> {
        // Anything but 1000, for example SpacerItem's 10000, inflates item_show_more instead of a
        // watch-list row.
        return if (viewType == 1000)
            WatchListHolder(inflater.inflate(R.layout.item_watch_list, parent, false))
        else
            ShowMoreHolder(inflater.inflate(R.layout.item_show_more, parent, false))
    }

    class WatchListItem : AdapterItem<Asset>() {
        override fun getViewType() = 1000

        companion object
    }
}
