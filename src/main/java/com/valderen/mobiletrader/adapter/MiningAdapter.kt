/*
 * Shows MiningResult.ODRecord entries, with each one, for any view type, in a reward-list row
 * bound by MiningHolder.
 */
package com.valderen.mobiletrader.adapter

import android.view.ViewGroup
import com.valderen.mobiletrader.R
import com.valderen.mobiletrader.network.result.MiningResult
import com.valderen.mobiletrader.viewholder.MiningHolder

class MiningAdapter : BaseAdapter() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseHolder<*> {
        // viewType is ignored, so MiningItem's 1000 is not needed to pick this layout.
        val view = inflate.inflate(R.layout.item_reward_list, parent, false)
        return MiningHolder(view)
    }

    class MiningItem : AdapterItem<MiningResult.ODRecord>() {
        private val viewType = 1000

        override fun getViewType() = viewType

        companion object
    }

}
