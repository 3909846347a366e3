/*
 * Fills a bottom list of plain strings, and each row holder receives the click listener handed to
 * the adapter, so taps go back to whoever built the adapter.
 */
package com.valderen.mobiletrader.adapter

import android.view.ViewGroup
import com.valderen.mobiletrader.R
import com.valderen.mobiletrader.interfaces.OnItemClickListener
import com.valderen.mobiletrader.viewholder.DialogListHolder

class DialogListAdapter(private var listener: OnItemClickListener) : BaseAdapter() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseHolder<*> {
        val view = inflate.inflate(R.layout.item_btm_list, parent, false)
        // Every holder gets the same listener instance; the adapter keeps no per-row callbacks.
        return DialogListHolder(view, listener)
    }

    class DialogListItem : AdapterItem<String>() {
        private val viewType = 1000

        override fun getViewType() = viewType

        companion object
    }

}
