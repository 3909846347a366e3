/*
 * Shows referral earning details, each wrapped in a ReferralItem that reports view type 1000.
 */
package com.valderen.mobiletrader.adapter

import android.view.ViewGroup
import com.valderen.mobiletrader.R
import com.valderen.mobiletrader.network.result.EarningResult
import com.valderen.mobiletrader.viewholder.ReferralHolder

class ReferralAdapter : BaseAdapter() {

    /**
     * viewType is never checked, so every row, whatever item it came from, gets a ReferralHolder.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseHolder<*> {
        return ReferralHolder(
            inflater.inflate(R.layout.item_referral, parent, false)
        )
    }

    class ReferralItem : AdapterItem<EarningResult.EarningDetail>() {
        private val type = 1000

        override fun getViewType() = type

        companion object
    }
}
