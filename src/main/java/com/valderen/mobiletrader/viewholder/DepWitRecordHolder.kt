/*
 * Shows one deposit or withdrawal record as a row and opens its detail screen when tapped.
 * bindData treats type 1 as a deposit and every other type as a withdrawal. That choice picks the
 * amount field, sign, colour and title. Status codes 1 to 4 map to fixed strings, and any other
 * code falls back to the record's own statusDesc.
 */
package com.valderen.mobiletrader.viewholder

import android.annotation.SuppressLint
import android.view.View
import android.widget.TextView
import com.valderen.mobiletrader.R
import com.valderen.mobiletrader.adapter.BaseHolder
import com.valderen.mobiletrader.common.AppUiHelper
import com.valderen.mobiletrader.common.formatDollarString
import com.valderen.mobiletrader.common.formatLongTimeString
import com.valderen.mobiletrader.network.result.InOutResult
import com.valderen.mobiletrader.util.FragmentNavigator

class DepWitRecordHolder(itemView: View) : BaseHolder<InOutResult.Record>(itemView) {

    private lateinit var type: TextView
    private lateinit var amount: TextView
    private lateinit var status: TextView
    private lateinit var time: TextView

    override fun initViews() {
        type = findViewById(R.id.item_record_type) as TextView
        amount = findViewById(R.id.item_record_amount) as TextView
        status = findViewById(R.id.item_record_status_value) as TextView
        time = findViewById(R.id.item_record_time_value) as TextView
    }

    @SuppressLint("SetTextI18n")
    override fun bindData(t: InOutResult.Record, position: Int) {

        // The listener captures this bind's record, so a recycled row opens the record it
        // currently shows.
        itemView.setOnClickListener(RecordClickListener(t))

        val isDeposit = t.type == 1
        // Deposits show amount and withdrawals show usdAmount. If the chosen field is null, the
        // amount text is left empty.
        val recordAmount = if (isDeposit) t.amount else t.usdAmount
        val amountValue = recordAmount?.let { formatDollarString(it, false) }

        type.text = AppUiHelper.getText(if (isDeposit) R.string.deposit else R.string.withdraw)
        // A deposit gets "+" before the formatted amount and a withdrawal gets "-". A null amount
        // gives "" with no sign.
        amount.text = amountValue?.let { (if (isDeposit) "+" else "-") + it } ?: ""
        amount.setTextColor(AppUiHelper.getColor(if (isDeposit) R.color.green else R.color.red))

        status.text = when (t.status) {
            1 -> AppUiHelper.getText(R.string.processing)
            2 -> AppUiHelper.getText(R.string.success)
            3 -> AppUiHelper.getText(R.string.failed)
            4 -> AppUiHelper.getText(R.string.expired)
            else -> t.statusDesc
        }

        time.text = t.createTs.formatLongTimeString()
    }

    private class RecordClickListener(private val record: InOutResult.Record) :
        View.OnClickListener {
        override fun onClick(v: View?) {
            FragmentNavigator.instance.showUsdtRecordDetail(record)
        }

    }
}
