/*
 * Builds staking lists from three row kinds: stake results, Staking entries and stake records.
 * Each is wrapped in an item class whose number, 1000, 1001 or 1002, picks the matching holder and
 * layout in onCreateViewHolder.
 */
package com.valderen.mobiletrader.adapter

import android.view.ViewGroup
import com.valderen.mobiletrader.R
import com.valderen.mobiletrader.network.model.Staking
import com.valderen.mobiletrader.network.result.StakeRecordResult
import com.valderen.mobiletrader.network.result.StakeResult
import com.valderen.mobiletrader.viewholder.LoadMoreHolder
import com.valderen.mobiletrader.viewholder.StakeHolder
import com.valderen.mobiletrader.viewholder.StakeMineHolder
import com.valderen.mobiletrader.viewholder.StakeRecordHolder

class StakeAdapter : BaseAdapter() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseHolder<*> {
        // Numbers only mean something inside each adapter. Here 1000 means StakeHolder, while
        // other adapters use 1000 for their own rows. Any unlisted number gets a load-more row.
        return when (viewType) {
            1000 -> StakeHolder(inflater.inflate(R.layout.item_stake, parent, false))
            1001 -> StakeMineHolder(inflater.inflate(R.layout.item_my_staking, parent, false))
            1002 -> StakeRecordHolder(inflater.inflate(R.layout.item_reward_list, parent, false))
            else -> LoadMoreHolder(inflater.inflate(R.layout.item_load_more, parent, false))
        }
    }

    /**
     * The three item classes below must keep the numbers 1000, 1001 and 1002 in step with the when
     * branches above.
     */
    class StakeItem : AdapterItem<StakeResult.StakeResults>() {
        private val type = 1000

        override fun getViewType() = type

        companion object
    }

    class StakingItem : AdapterItem<Staking>() {
        private val type = 1001

        override fun getViewType() = type

        companion object
    }

    class StakeRecordItem : AdapterItem<StakeRecordResult.StakeRecord>() {
        private val type = 1002

        override fun getViewType() = type

        companion object
    }
}
