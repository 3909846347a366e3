/*
 * Fills the account summary header from a FinanceHeader: it labels five money titles with "(USD)",
 * shows or hides the approval text, sets tip dialogs on four titles, and wires the trade and bonus
 * buttons to navigation. It then shows the net value, total margin, available margin, reserved
 * margin and profit from the header, plus the margin level from the session user. Each value is
 * replaced by "****" while the session hides values. The views are lateinit, so initViews must run
 * before bindData.
 */
package com.valderen.mobiletrader.viewholder

import android.view.View
import android.widget.TextView
import com.valderen.mobiletrader.R
import com.valderen.mobiletrader.adapter.BaseHolder
import com.valderen.mobiletrader.core.AppSession
import com.valderen.mobiletrader.common.AppUiHelper
import com.valderen.mobiletrader.common.formatDollar
import com.valderen.mobiletrader.network.model.FinanceHeader
import com.valderen.mobiletrader.util.AppUtils
import com.valderen.mobiletrader.util.FragmentNavigator

class FinancialHeaderHolder(itemView: View) : BaseHolder<FinanceHeader>(
    itemView
) {
    private lateinit var netValueTitle: TextView
    private lateinit var netValueView: TextView
    private lateinit var totalMarginTitle: TextView
    private lateinit var totalMarginView: TextView
    private lateinit var availableMarginTitle: TextView
    private lateinit var availableMarginView: TextView
    private lateinit var reservedMarginTitle: TextView
    private lateinit var reservedMarginView: TextView
    private lateinit var profitTitle: TextView
    private lateinit var marginLevelTitle: TextView
    private lateinit var profitView: TextView
    private lateinit var marginLevelView: TextView
    private lateinit var tradeButton: View
    private lateinit var bonusButton: View
    private lateinit var approvalView: TextView

    override fun initViews() {
        netValueTitle = findViewById(R.id.financial_nv) as TextView
        netValueView = findViewById(R.id.financial_netvalue) as TextView
        totalMarginTitle = findViewById(R.id.financial_tm) as TextView
        totalMarginView = findViewById(R.id.financial_total_margin) as TextView
        reservedMarginTitle = findViewById(R.id.financial_rm) as TextView
        reservedMarginView = findViewById(R.id.financial_reserved_margin) as TextView
        availableMarginTitle = findViewById(R.id.financial_am) as TextView
        availableMarginView = findViewById(R.id.financial_ava_margin) as TextView
        profitTitle = findViewById(R.id.financial_pft) as TextView
        profitView = findViewById(R.id.financial_profit) as TextView
        marginLevelTitle = findViewById(R.id.financial_ml) as TextView
        marginLevelView = findViewById(R.id.financial_margin_level) as TextView
        tradeButton = findViewById(R.id.financial_trade)
        bonusButton = findViewById(R.id.financial_bonus)
        approvalView = findViewById(R.id.financial_approval) as TextView
    }

    override fun bindData(data: FinanceHeader, position: Int) {
        // append changes the title text in place, so rebinding a recycled holder would stack
        // "(USD)" again; checking only netValueTitle works because all five titles are appended
        // together. The margin level title never gets the suffix.
        if (!netValueTitle.text.contains("(USD)")) {
            netValueTitle.append("(USD)")
            totalMarginTitle.append("(USD)")
            reservedMarginTitle.append("(USD)")
            availableMarginTitle.append("(USD)")
            profitTitle.append("(USD)")
        }
        // The approval text is visible only when transferState is 2; any other value hides it.
        approvalView.visibility = if (data.transferState == 2) View.VISIBLE else View.GONE
        // Only these four titles open a tip dialog; the available margin and profit titles have no
        // click listener here.
        netValueTitle.setOnClickListener {
            AppUtils.showMessageDialog(
                AppUiHelper.getText(R.string.net_value),
                AppUiHelper.getText(R.string.tip_net_value)
            )
        }
        totalMarginTitle.setOnClickListener {
            AppUtils.showMessageDialog(
                AppUiHelper.getText(R.string.net_c_value),
                AppUiHelper.getText(R.string.tip_net_c_value)
            )
        }
        // The reserved margin tip uses the tips_must_know string as its dialog title.
        reservedMarginTitle.setOnClickListener {
            AppUtils.showMessageDialog(
                AppUiHelper.getText(R.string.tips_must_know),
                AppUiHelper.getText(R.string.tip_reserved_margin)
            )
        }
        marginLevelTitle.setOnClickListener {
            AppUtils.showMessageDialog(
                AppUiHelper.getText(R.string.margin_level),
                AppUiHelper.getText(R.string.tip_margin_level)
            )
        }
        // The trade button opens the request list and the bonus button opens the bonus screen.
        tradeButton.setOnClickListener { FragmentNavigator.showRequestList() }
        bonusButton.setOnClickListener { FragmentNavigator.showBonus() }

        // isValueHidden is checked again for each value. Each amount is passed to formatDollar
        // with false as its second argument.
        netValueView.text =
            if (AppSession.isValueHidden()) "****" else formatDollar(data.netBalance, false)
        totalMarginView.text =
            if (AppSession.isValueHidden()) "****" else formatDollar(data.totalMargin, false)
        availableMarginView.text =
            if (AppSession.isValueHidden()) "****" else formatDollar(data.availableMargin, false)
        reservedMarginView.text =
            if (AppSession.isValueHidden()) "****" else formatDollar(data.reservedMargin, false)
        profitView.text = if (AppSession.isValueHidden()) "****" else formatDollar(data.profit, false)
        // The margin level comes from AppSession.user, not from the FinanceHeader.
        marginLevelView.text = if (AppSession.isValueHidden()) "****" else AppSession.user.marginLevel
        // The color is applied only when values are shown, so a masked "****" keeps whatever color
        // the view had before.
        if (!AppSession.isValueHidden()) AppSession.applyMarginColor(marginLevelView)
    }
}
