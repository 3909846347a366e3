package com.valderen.mobiletrader.viewholder

import android.view.View
import android.widget.TextView
import com.valderen.mobiletrader.R
import com.valderen.mobiletrader.adapter.BaseHolder
import com.valderen.mobiletrader.common.formatFloat
import com.valderen.mobiletrader.common.formatLongTime
import com.valderen.mobiletrader.network.model.EarningDetail

class EarningUSDHolder(itemView: View) : BaseHolder<EarningDetail>(itemView) {

    private lateinit var timeView: TextView
    private lateinit var emailView: TextView
    private lateinit var amountView: TextView

    override fun initViews() {
        timeView = findViewById(R.id.item_earning_usd_time) as TextView
        emailView = findViewById(R.id.item_earning_usd_email) as TextView
        amountView = findViewById(R.id.item_earning_usd_amount) as TextView
    }

    override fun bindData(data: EarningDetail, position: Int) {
        timeView.text = formatLongTime(data.time)
        // Shows inviteEmail, not the email field that RT rows use in EarningDetailHolder.
        emailView.text = data.inviteEmail
        // Always a dollar sign with 6 decimals, whatever data.key holds, matching the USD branch
        // of EarningDetailHolder.
        amountView.text = "$${data.amount.formatFloat(6)}"
    }
}
