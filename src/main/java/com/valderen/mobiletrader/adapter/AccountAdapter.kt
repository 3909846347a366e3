/*
 * Turns account rows into three kinds of holder by view type: 1001 gives the crypto header, 1002
 * the financial header, and any other type gives the account row. The item classes below tag their
 * payloads with those numbers. BaseAdapter looks them up through getViewType when it reports a
 * row's type.
 */
package com.valderen.mobiletrader.adapter

import android.view.ViewGroup
import com.valderen.mobiletrader.R
import com.valderen.mobiletrader.interfaces.OnItemClickListener
import com.valderen.mobiletrader.network.model.BalanceInfo
import com.valderen.mobiletrader.network.model.CryptoHeader
import com.valderen.mobiletrader.network.model.FinanceHeader
import com.valderen.mobiletrader.viewholder.AccountHolder
import com.valderen.mobiletrader.viewholder.CryptoHeaderHolder
import com.valderen.mobiletrader.viewholder.FinancialHeaderHolder

class AccountAdapter(private val listener: OnItemClickListener) : BaseAdapter() {

    /**
     * Only 1001 and 1002 have their own branches, so type 1000 and BaseAdapter's -1 and -3 rows
     * all get an AccountHolder with the watch-list layout.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseHolder<*> = when (viewType) {
        1001 -> {
            // Only the crypto header and the account rows receive the click listener, so the
            // financial header is not wired for clicks here.
            CryptoHeaderHolder(inflater.inflate(R.layout.item_sub_account_header, parent, false), listener)
        }

        1002 -> {
            FinancialHeaderHolder(inflater.inflate(R.layout.item_financial_header, parent, false))
        }

        else -> {
            AccountHolder(inflater.inflate(R.layout.item_watch_list, parent, false), listener)
        }
    }

    class CryptoHeaderItem : AdapterItem<CryptoHeader>() {
        override fun getViewType() = 1001
    }

    class FinancialHeaderItem : AdapterItem<FinanceHeader>() {
        override fun getViewType() = 1002
    }

    class AccountItem : AdapterItem<BalanceInfo>() {
        override fun getViewType() = 1000
    }
}
