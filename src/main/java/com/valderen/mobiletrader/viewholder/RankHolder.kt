/*
 * Writes one leaderboard entry into three text views. initViews caches the views, and bindData
 * fills them without setting any listener, so the row only displays.
 */
package com.valderen.mobiletrader.viewholder

import android.view.View
import android.widget.TextView
import com.valderen.mobiletrader.R
import com.valderen.mobiletrader.adapter.BaseHolder
import com.valderen.mobiletrader.network.model.Rank

/**
 * One place of a contest leaderboard: rank, the trader's e-mail and net value.
 */
class RankHolder(itemView: View) : BaseHolder<Rank>(itemView) {
    private lateinit var rankView: TextView
    private lateinit var emailView: TextView
    private lateinit var valueView: TextView

    override fun initViews() {
        rankView = findViewById(R.id.item_rank_num)
        emailView = findViewById(R.id.item_rank_email)
        valueView = findViewById(R.id.item_rank_value)
    }

    override fun bindData(data: Rank, position: Int) {
        // rank is turned into a String first, because an Int passed to setText would be taken as a
        // string resource id.
        rankView.text = data.rank.toString()
        emailView.text = data.email
        valueView.text = data.netVal
    }
}
