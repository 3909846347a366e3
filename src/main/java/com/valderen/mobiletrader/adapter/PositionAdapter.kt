/*
 * Builds list rows for contract, crypto, finance and home pending-position data. Each nested item
 * class wraps one model type and reports a fixed number from 1001 to 1008, and onCreateViewHolder
 * maps that same number to a holder inflated from a matching layout. Adding a row kind therefore
 * takes both an item class with an unused number and a new when branch, or its rows fall through
 * to the load-more holder.
 */
package com.valderen.mobiletrader.adapter

import android.view.ViewGroup
import com.valderen.mobiletrader.R
import com.valderen.mobiletrader.network.model.ContractPending
import com.valderen.mobiletrader.network.model.ContractPosition
import com.valderen.mobiletrader.network.model.CryptoPending
import com.valderen.mobiletrader.network.model.HomePendingPosition
import com.valderen.mobiletrader.network.model.Position
import com.valderen.mobiletrader.viewholder.CryptoPendingHolder
import com.valderen.mobiletrader.viewholder.CtrHistoryHolder
import com.valderen.mobiletrader.viewholder.CtrPendingHolder
import com.valderen.mobiletrader.viewholder.CtrPositionHolder
import com.valderen.mobiletrader.viewholder.FinanceHistoryHolder
import com.valderen.mobiletrader.viewholder.FinancePendingHolder
import com.valderen.mobiletrader.viewholder.FinancePositionHolder
import com.valderen.mobiletrader.viewholder.HomePendingPositionHolder
import com.valderen.mobiletrader.viewholder.LoadMoreHolder

class PositionAdapter : BaseAdapter() {

    /**
     * Passing parent with attachToRoot false lets the view take the parent's layout params without
     * being attached to it. The holder is chosen only by viewType; for example, 1003 yields a
     * CtrHistoryHolder over item_ctr_history.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseHolder<*> {
        return when (viewType) {
            1001 -> CtrPositionHolder(
                inflater.inflate(
                    R.layout.item_ctr_position,
                    parent,
                    false
                )
            )
            1002 -> CtrPendingHolder(
                inflater.inflate(
                    R.layout.item_ctr_pending,
                    parent,
                    false
                )
            )
            1003 -> CtrHistoryHolder(
                inflater.inflate(
                    R.layout.item_ctr_history,
                    parent,
                    false
                )
            )
            1004 -> CryptoPendingHolder(
                inflater.inflate(
                    R.layout.item_crypto_pending,
                    parent,
                    false
                )
            )
            1005 -> FinancePendingHolder(
                inflater.inflate(
                    R.layout.item_finance_pending,
                    parent,
                    false
                )
            )

            1006 -> FinancePositionHolder(
                inflater.inflate(
                    R.layout.item_finance_position,
                    parent,
                    false
                )
            )
            1007 -> FinanceHistoryHolder(
                inflater.inflate(
                    R.layout.item_finance_history,
                    parent,
                    false
                )
            )
            // Reuses item_finance_pending, the same layout as the 1005 branch, but binds it
            // through HomePendingPositionHolder for HomePendingPosition data.
            1008 -> HomePendingPositionHolder(
                inflater.inflate(
                    R.layout.item_finance_pending,
                    parent,
                    false
                )
            )

            else -> {
                // Any number without a branch lands here, including SpacerItem's 10000 and
                // LargeSpacerItem's 100000, so each new item type needs its own branch above.
                LoadMoreHolder(inflater.inflate(R.layout.item_load_more, parent, false))
            }
        }
    }

    /**
     * Each nested item keeps its number in a private field, and that value must match its when
     * branch in onCreateViewHolder.
     */
    class CtrPositionItem : AdapterItem<ContractPosition>() {
        private val type = 1001

        override fun getViewType() = type

        companion object
    }

    class CtrPendingItem : AdapterItem<ContractPending>() {
        private val type = 1002

        override fun getViewType() = type

        companion object
    }

    /**
     * Carries the same ContractPending model as CtrPendingItem; only its type 1003 sends it to the
     * history holder instead of the pending one.
     */
    class CtrHistoryItem : AdapterItem<ContractPending>() {
        private val type = 1003

        override fun getViewType() = type

        companion object
    }

    class CryptoPendingItem : AdapterItem<CryptoPending>() {
        private val type = 1004

        override fun getViewType() = type

        companion object
    }

    /**
     * FinancePendingItem, FinancePositionItem and FinanceHistoryItem all wrap Position, so the
     * view type alone decides which of the three holders shows the data.
     */
    class FinancePendingItem : AdapterItem<Position>() {
        private val type = 1005

        override fun getViewType() = type

        companion object
    }

    class FinancePositionItem : AdapterItem<Position>() {
        private val type = 1006

        override fun getViewType() = type

        companion object
    }

    class FinanceHistoryItem : AdapterItem<Position>() {
        private val type = 1007

        override fun getViewType() = type

        companion object
    }

    class HomePendingPositionItem : AdapterItem<HomePendingPosition>() {
        private val type = 1008

        override fun getViewType() = type

        companion object
    }
}
