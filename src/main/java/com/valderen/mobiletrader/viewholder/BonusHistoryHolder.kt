/*
 * Renders one bonus history entry by its state. States 3 and 6 show a full progress ring, and 6
 * also swaps in the paid label and icon. State 4 hides the status and the ring and shows the
 * expired view. State 5 shows partial progress worked out from leftLot and oriLot. For any other
 * state, only the amount, the status icon reset and the status visibility change, and the rest
 * keeps what the previous bind left. Rows not in state 4 open the bonus detail when tapped.
 */
package com.valderen.mobiletrader.viewholder

import android.annotation.SuppressLint
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import com.valderen.mobiletrader.R
import com.valderen.mobiletrader.adapter.BaseHolder
import com.valderen.mobiletrader.common.AppUiHelper
import com.valderen.mobiletrader.common.formatStripped as formatAmount
import com.valderen.mobiletrader.common.formatFloat as formatFloatValue
import com.valderen.mobiletrader.common.formatPercent
import com.valderen.mobiletrader.common.hide
import com.valderen.mobiletrader.common.show
import com.valderen.mobiletrader.network.model.Bonus
import com.valderen.mobiletrader.ui.widget.CircularProgressView
import com.valderen.mobiletrader.ui.widget.RTextView
import com.valderen.mobiletrader.util.FragmentNavigator

class BonusHistoryHolder(itemView: View) :
    BaseHolder<Bonus>(itemView) {
    private lateinit var valueView: TextView
    private lateinit var statusView: RTextView
    private lateinit var expiredView: TextView
    private lateinit var pbRootLayout: FrameLayout
    private lateinit var progressView: CircularProgressView
    private lateinit var progressTextView: TextView

    override fun initViews() {
        valueView = findViewById(R.id.item_bonus_history_value) as TextView
        statusView = findViewById(R.id.item_bonus_history_status) as RTextView
        expiredView = findViewById(R.id.item_bonus_history_expired) as TextView
        pbRootLayout = findViewById(R.id.item_bonus_history_pb_layout) as FrameLayout
        progressView = findViewById(R.id.item_bonus_history_pb) as CircularProgressView
        progressTextView = findViewById(R.id.item_bonus_history_pb_txt) as TextView
    }

    @SuppressLint("SetTextI18n")
    override fun bindData(item: Bonus, position: Int) {
        valueView.text = item.amount.formatAmount()
        // Every state except 6 resets the status icon to the placeholder. State 6 sets its own
        // icon in its branch below.
        if (item.state != 6) {
            statusView.setIconDrawable(AppUiHelper.getPlaceholderIcon())
        }
        // Status is shown first, so state 4 is the only branch that ends with it hidden.
        show(statusView)
        when (item.state) {
            // 已结算
            3, 6 -> {
                statusView.setTextColor(AppUiHelper.getUpColor())
                statusView.text = AppUiHelper.getText(R.string.completed)
                hide(expiredView)
                show(pbRootLayout)
                progressView.setProgress(100)
                progressTextView.text = 100f.formatFloatValue()
                if (item.state == 6) {
                    // 已支付
                    statusView.text = AppUiHelper.getText(R.string.bonus_paid)
                    statusView.setIconDrawable(AppUiHelper.getDrawable(R.drawable.icon_done_yellow))
                }
            }
            // 已过期
            4 -> {
                hide(statusView)
                show(expiredView)
                hide(pbRootLayout)
            }
            5 -> {
                // Completed share is the percent of oriLot already used. Example: oriLot 10 and
                // leftLot 2.5 give 100 − 25 = 75.
                val complete = 100f - ((100f * item.leftLot) / item.oriLot)
                statusView.setTextColor(AppUiHelper.getDownColor())
                statusView.text = AppUiHelper.getText(R.string.expired)
                hide(expiredView)
                show(pbRootLayout)
                // toInt truncates, so 74.9 fills the ring to 74 while the text keeps the decimals.
                progressView.setProgress(complete.toInt())
                // Values below 0.01 are formatted to 4 decimals and others to 2, so 0.005 and 75
                // get different precision.
                progressTextView.text =
                    formatPercent(
                        complete, if (complete >= 0.01) 2 else 4
                    )
            }
        }
        if (item.state != 4) {
            itemView.setOnClickListener {
                // isThrottled is keyed by this class's simple name, and when it returns true the
                // tap is dropped before navigating.
                if (AppUiHelper.isThrottled(javaClass.simpleName)) return@setOnClickListener
                FragmentNavigator.showBonusDetail(item)
            }
        } else {
            // Clearing the listener stops a handler from an earlier bind of this view staying on
            // an expired row.
            itemView.setOnClickListener(null)
        }
    }
}
