/*
 * Lists contests with two row kinds chosen by view type: ContestSignUpItem reports 1001 and gets
 * the sign-up layout, while ContestItem reports 1000 and, like any unknown type, gets the regular
 * contest layout.
 */
package com.valderen.mobiletrader.adapter

import android.view.ViewGroup
import com.valderen.mobiletrader.R
import com.valderen.mobiletrader.network.model.Contest
import com.valderen.mobiletrader.viewholder.ContestHolder
import com.valderen.mobiletrader.viewholder.ContestSignUpHolder

class ContestAdapter : BaseAdapter() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseHolder<*> {
        // Typed as BaseHolder<Contest>, so both holders assigned below must bind Contest, the
        // payload type of both item classes.
        val contentHolder: BaseHolder<Contest>
        // 1001 is the sign-up entry type, everything else is a regular contest
        if (viewType == 1001) {
            val view = inflate.inflate(R.layout.item_contest_sign_up, parent, false)
            contentHolder = ContestSignUpHolder(view)
        }
        else{
            val view = inflate.inflate(R.layout.item_contest, parent, false)
            contentHolder = ContestHolder(view)
        }

        return contentHolder
    }

    class ContestItem : AdapterItem<Contest>() {
        private val viewType = 1000

        override fun getViewType() = viewType

        companion object
    }

    class ContestSignUpItem : AdapterItem<Contest>() {
        private val viewType = 1001

        override fun getViewType() = viewType

        companion object
    }
}
