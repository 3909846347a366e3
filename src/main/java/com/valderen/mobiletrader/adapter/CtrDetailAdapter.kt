/*
 * Shows CtrDetailResult.CtrDetail entries with one row kind, an item_ctr_detail layout bound by
 * CtrDetailHolder for every view type.
 */
package com.valderen.mobiletrader.adapter

import android.view.ViewGroup
import com.valderen.mobiletrader.R
import com.valderen.mobiletrader.network.result.CtrDetailResult
import com.valderen.mobiletrader.viewholder.CtrDetailHolder

class CtrDetailAdapter : BaseAdapter() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseHolder<*> {
        val view = inflate.inflate(R.layout.item_ctr_detail, parent, false)
        return CtrDetailHolder(view)
    }

    class CtrDetailItem : AdapterItem<CtrDetailResult.CtrDetail>() {
        /**
         * No branch in onCreateViewHolder reads this value, so changing it alters no layout here.
         */
        override fun getViewType() = 1000

        companion object
    }

}
