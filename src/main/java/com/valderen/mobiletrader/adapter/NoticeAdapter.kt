/*
 * Shows NoticeResult.Notices entries, each as an item_notice row bound by NoticeHolder, whatever
 * view type is passed.
 */
package com.valderen.mobiletrader.adapter

import android.view.ViewGroup
import com.valderen.mobiletrader.R
import com.valderen.mobiletrader.network.result.NoticeResult
import com.valderen.mobiletrader.viewholder.NoticeHolder

class NoticeAdapter : BaseAdapter() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseHolder<*> {
        val view = inflate.inflate(R.layout.item_notice, parent, false)
        return NoticeHolder(view)
    }

    class NoticeItem : AdapterItem<NoticeResult.Notices>() {
        /**
         * Gives 1000 straight from the method; onCreateViewHolder does not branch on it.
         */
        override fun getViewType() = 1000

        companion object
    }

}
