/*
 * Binds one earnings record into a row of three text views. It hides the time column and gives the
 * name and token columns weights of 1.2 and 0.9. The token column shows the formatted timestamp.
 * The name column shows either the email or the amount, depending on the record's key.
 */
package com.valderen.mobiletrader.viewholder

import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import com.valderen.mobiletrader.R
import com.valderen.mobiletrader.adapter.BaseHolder
import com.valderen.mobiletrader.common.formatFloat
import com.valderen.mobiletrader.common.hide
import com.valderen.mobiletrader.network.model.EarningDetail
import com.github.fujianlian.klinechart.utils.DateUtil

class EarningDetailHolder(itemView: View) : BaseHolder<EarningDetail>(itemView) {

    private lateinit var nameView: TextView
    private lateinit var timeView: TextView
    private lateinit var tokenView: TextView

    override fun initViews() {
        nameView = findViewById(R.id.item_reward_list_name) as TextView
        timeView = findViewById(R.id.item_reward_list_time) as TextView
        tokenView = findViewById(R.id.item_reward_list_token) as TextView
    }

    override fun bindData(data: EarningDetail, position: Int) {
        hide(timeView)
        // A width of 0 with a weight lets the LinearLayout split the row by weight. The params are
        // rebuilt on every bind, so a recycled row is resized the same way each time.
        val params = LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1.2f)
        nameView.layoutParams = params
        // The token column gets its own params so the name column keeps its weight
        val tokenParams = LinearLayout.LayoutParams(params)
        tokenParams.weight = 0.9f
        tokenView.layoutParams = tokenParams
        // The token view holds the time text, formatted with DateUtil.standardTimeFormat, while
        // the time view itself stays hidden.
        tokenView.text = DateUtil.standardTimeFormat.format(data.time)

        val unit = data.key
        // Key "RT" shows the email. Key "USD" shows a literal dollar sign plus the amount
        // formatted with 6. Any other key shows the amount formatted with 8 and no symbol.
        nameView.text = when (unit) {
            "RT" -> data.email
            "USD" -> {
                "$${data.amount.formatFloat(6)}"
            }
            else -> "${data.amount.formatFloat(8)}"
        }
    }
}
