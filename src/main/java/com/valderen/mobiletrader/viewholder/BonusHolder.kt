/*
 * Renders one bonus ticket card. Each bind recomputes the claim view's end margin from the screen
 * width, then the bonus state picks the look. State 0 shows a countdown, the gold ticket and a
 * claim button wired to the optional listener. State 1 shows a white ticket with an empty ring
 * awaiting activation. State 2 shows a countdown and progress from leftLot and oriLot. The
 * required-lot text is set for every state, and only states 1 and 2 open the bonus detail on a
 * card tap.
 */
package com.valderen.mobiletrader.viewholder

import android.annotation.SuppressLint
import android.graphics.Color
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.valderen.mobiletrader.R
import com.valderen.mobiletrader.adapter.BaseHolder
import com.valderen.mobiletrader.common.AppUiHelper
import com.valderen.mobiletrader.common.dpToPx
import com.valderen.mobiletrader.common.formatFloat as formatFloatDecimal
import com.valderen.mobiletrader.common.formatStripped as formatAmount
import com.valderen.mobiletrader.common.formatFloat as formatFloatValue
import com.valderen.mobiletrader.common.formatPercent
import com.valderen.mobiletrader.common.hide
import com.valderen.mobiletrader.common.show
import com.valderen.mobiletrader.interfaces.OnItemClickListener
import com.valderen.mobiletrader.network.model.Bonus
import com.valderen.mobiletrader.ui.widget.CircularProgressView
import com.valderen.mobiletrader.util.AppUtils
import com.valderen.mobiletrader.util.FragmentNavigator

class BonusHolder(itemView: View, private val listener: OnItemClickListener?) :
    BaseHolder<Bonus>(itemView) {
    private lateinit var bgView: ImageView
    private lateinit var valueView: TextView
    private lateinit var timeView: TextView
    private lateinit var requiredView: TextView
    private lateinit var claimView: TextView
    private lateinit var progressView: CircularProgressView

    override fun initViews() {
        this.bgView = findViewById(R.id.item_bonus_bg) as ImageView
        this.valueView = findViewById(R.id.item_bonus_value) as TextView
        this.timeView = findViewById(R.id.item_bonus_time) as TextView
        this.requiredView = findViewById(R.id.item_bonus_required) as TextView
        this.claimView = findViewById(R.id.item_bonus_claim) as TextView
        this.progressView = findViewById(R.id.item_bonus_pb) as CircularProgressView
    }

    @SuppressLint("SetTextI18n")
    override fun bindData(item: Bonus, position: Int) {
        val layoutParams = claimView.layoutParams as ViewGroup.MarginLayoutParams
        // Half of what is left when 62dp is taken from 28% of (screen width − 24dp). Example:
        // with dpToPx(1) = 1 and width 400, (376 × 0.28 − 62) / 2 = 21.64, so 21.
        layoutParams.marginEnd =
            (((AppUiHelper.screenWidth - dpToPx(12) * 2) * 0.28f - dpToPx(62)) / 2).toInt()
        // Reassigning layoutParams makes the view take up the changed margin.
        claimView.layoutParams = layoutParams

        valueView.text = item.amount.formatAmount()
        // Tag, listener and clickability are reset before the state switch, so only a state 0 bind
        // leaves the claim view with a handler. setOnClickListener in state 0 makes it clickable
        // again.
        claimView.tag = null
        claimView.setOnClickListener(null)
        claimView.isClickable = false
        when (item.state) {
            0 -> {
                timeView.text = AppUtils.formatCountdown(item.leftTime)
                bgView.setImageResource(R.drawable.ticket_gold)
                claimView.text = AppUiHelper.getText(R.string.ticket_claim)
                claimView.setTextColor(Color.parseColor("#F32300"))
                claimView.background = AppUiHelper.getDrawable(R.drawable.icon_claim)
                // The listener receives this view, so it can read the bonus id from the tag along
                // with the position.
                claimView.tag = item.id
                claimView.setOnClickListener {
                    // The listener may be null, and then claim taps do nothing.
                    listener?.onItemClick(it, position)
                }
                hide(progressView)
            }

            1 -> {
                bgView.setImageResource(R.drawable.ticket_white)
                claimView.setTextColor(Color.parseColor("#4DF8B53B"))
                // State 1 shows a formatted zero in the claim view in place of a percentage.
                claimView.text = 0f.formatFloatValue()
                claimView.background = AppUiHelper.getPlaceholderIcon()
                show(progressView)
                timeView.text = AppUiHelper.getText(R.string.to_be_activated)
                progressView.setProgress(0)
            }

            2 -> {
                timeView.text = AppUtils.formatCountdown(item.leftTime)
                bgView.setImageResource(R.drawable.ticket_white)
                // Example: oriLot 4 and leftLot 3 give 100 − 75 = 25, which is shown to 2 decimals
                // and fills the ring to 25.
                val complete = 100f - ((100f * item.leftLot) / item.oriLot)
                claimView.text =
                    formatPercent(
                        complete, if (complete >= 0.01) 2 else 4
                    )
                claimView.setTextColor(AppUiHelper.getColor(R.color.pb))
                claimView.background = AppUiHelper.getPlaceholderIcon()
                show(progressView)
                progressView.setProgress(complete.toInt())
            }
        }
        // R.string.ticket_lot is used as a format pattern, with oriLot formatted to 6 decimals
        // filling its placeholder.
        val text = String.format(
            AppUiHelper.getText(R.string.ticket_lot),
            item.oriLot.formatFloatDecimal(6)
        )
        requiredView.text = text

        // Only states 1 and 2 get a throttled tap to the detail screen. State 0 and unknown states
        // have the card listener removed.
        if (item.state in 1..2) {
            itemView.setOnClickListener {
                if (AppUiHelper.isThrottled(javaClass.simpleName)) return@setOnClickListener
                FragmentNavigator.showBonusDetail(item)
            }
        } else {
            itemView.setOnClickListener(null)
        }
    }
}
