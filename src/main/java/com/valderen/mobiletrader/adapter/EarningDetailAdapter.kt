/*
 * Lists earning details with two row kinds: EarningUsdItem reports 1001 and gets the USD layout
 * with EarningUSDHolder, while EarningDetailItem reports 1000 and, like any unknown type, gets a
 * reward-list row.
 */
package com.valderen.mobiletrader.adapter

import android.view.ViewGroup
import com.valderen.mobiletrader.R
import com.valderen.mobiletrader.network.model.EarningDetail
import com.valderen.mobiletrader.viewholder.EarningDetailHolder
import com.valderen.mobiletrader.viewholder.EarningUSDHolder

class EarningDetailAdapter : BaseAdapter() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseHolder<*> {
        // Declared as BaseHolder<EarningDetail>, so both holders must bind EarningDetail, the
        // payload of both item classes.
        val contentHolder: BaseHolder<EarningDetail>
        // 1001 is the USD entry type, everything else is a regular earning row
        if (viewType == 1001) {
            val view = inflate.inflate(R.layout.item_earning_usd, parent, false)
            contentHolder = EarningUSDHolder(view)
        }
        else{
            // Regular rows reuse the reward-list layout shared with the coin flow, coin history
            // and mining adapters.
            val view = inflate.inflate(R.layout.item_reward_list, parent, false)
            contentHolder = EarningDetailHolder(view)
        }
        return contentHolder
    }

    class EarningDetailItem : AdapterItem<EarningDetail>() {
        private val viewType = 1000

        override fun getViewType() = viewType

        companion object
    }

    class EarningUsdItem : AdapterItem<EarningDetail>() {
        private val viewType = 1001

        override fun getViewType() = viewType

        companion object
    }
}
