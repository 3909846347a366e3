/*
 * Shows InOutResult records with one row kind: every view type gets an item_dep_wit_record layout
 * bound by DepWitRecordHolder.
 */
package com.valderen.mobiletrader.adapter

import android.view.ViewGroup
import com.valderen.mobiletrader.R
import com.valderen.mobiletrader.network.result.InOutResult
import com.valderen.mobiletrader.viewholder.DepWitRecordHolder

class DepWitRecordAdapter : BaseAdapter() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseHolder<*> {
        // The row is inflated against parent without attaching, which lets RecyclerView add it
        // itself.
        val view = inflate.inflate(R.layout.item_dep_wit_record, parent, false)
        return DepWitRecordHolder(view)
    }

    class DepWitRecordItem : AdapterItem<InOutResult.Record>() {
        private val viewType = 1000

        override fun getViewType() = viewType

        companion object
    }

}
