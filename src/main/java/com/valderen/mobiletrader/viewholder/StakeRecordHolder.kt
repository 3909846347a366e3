/*
 * Shows one staking reward record as two columns, the date and the yield. It reuses a list item
 * that has three text views. initViews hides the middle view and gives the outer two equal weight,
 * so bindData fills only those two.
 */
package com.valderen.mobiletrader.viewholder

import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import com.valderen.mobiletrader.R
import com.valderen.mobiletrader.adapter.BaseHolder
import com.valderen.mobiletrader.common.formatFloat as formatNumber
import com.valderen.mobiletrader.common.hide
import com.valderen.mobiletrader.network.result.StakeRecordResult
import com.github.fujianlian.klinechart.utils.DateUtil

class StakeRecordHolder(itemView: View) : BaseHolder<StakeRecordResult.StakeRecord>(itemView) {
    private lateinit var column1View: TextView
    private lateinit var column2View: TextView
    private lateinit var column3View: TextView

    override fun initViews() {
        column1View = findViewById(R.id.item_reward_list_name)
        column2View = findViewById(R.id.item_reward_list_time)
        column3View = findViewById(R.id.item_reward_list_token)
        // Width 0 with weight 1.0 on both visible columns splits the row evenly. This needs the
        // parent to be a LinearLayout.
        column1View.layoutParams = LinearLayout.LayoutParams(
            0,
            ViewGroup.LayoutParams.WRAP_CONTENT,
            1.0f)
        column3View.layoutParams = LinearLayout.LayoutParams(
            0,
            ViewGroup.LayoutParams.WRAP_CONTENT,
            1.0f)
        // The middle column is hidden once when the views are set up, not on every bind.
        hide(column2View)
    }

    override fun bindData(entity: StakeRecordResult.StakeRecord, position: Int) {
        // The record timestamp is shown as a date with DateUtil.ymdFormat.
        column1View.text = DateUtil.ymdFormat.format(entity.ts)
        // formatNumber is formatFloat under an import alias, called with 8.
        column3View.text = entity.yield.formatNumber(8)
    }

}
