/*
 * Shows the confirmation screen after a deposit or withdrawal request. The layout's texts are kept
 * for a deposit and rewritten for a withdrawal, and the amount row shows the amount together with
 * the token id. The confirm button goes back, the record text opens the USDT record screen, and
 * the menu icon opens the request list. When the fragment itself is destroyed, it posts a
 * DepositWithdrawDoneEvent.
 */
package com.valderen.mobiletrader.ui.fragment

import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.valderen.mobiletrader.R
import com.valderen.mobiletrader.ViewIds
import com.valderen.mobiletrader.common.AppUiHelper.getText as localizedString
import com.valderen.mobiletrader.common.AppUiHelper.postEvent
import com.valderen.mobiletrader.event.DepositWithdrawDoneEvent
import com.valderen.mobiletrader.ui.base.BackNavFragment
import com.valderen.mobiletrader.ui.widget.FlowItemView
import com.valderen.mobiletrader.ui.widget.RTextView
import com.valderen.mobiletrader.util.FragmentNavigator

class DWDoneFragment(private val isDeposit: Boolean, private val tokenId: String, private val amount: String) : BackNavFragment() {
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The title is picked by isDeposit: the deposit string for a deposit, the withdraw string
        // otherwise.
        setTitle(localizedString(if (isDeposit) R.string.deposit else R.string.withdraw))
        setMenuIcon(R.drawable.icon_service)
        setupViews()
    }

    override fun createContentView(): View {
        return View.inflate(mainActivity, R.layout.fragment_dep_wit_done, null)
    }

    override fun onDestroy() {
        super.onDestroy()
        // The event is posted in onDestroy, not onDestroyView, so listeners hear of it only when
        // the fragment instance is torn down, whichever way the user left the screen.
        postEvent(DepositWithdrawDoneEvent())
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    private fun setupViews() {
        // Only the withdrawal case changes these four texts; a deposit keeps them as inflated from
        // the layout.
        if (!isDeposit) {
            requireView().findViewById<RTextView>(ViewIds.dwTitle).text = localizedString(R.string.withdraw_requested)
            requireView().findViewById<FlowItemView>(ViewIds.dwAmount).setLeftText(localizedString(R.string.withdraw_amount))
            requireView().findViewById<TextView>(ViewIds.dwTimeTip).text = localizedString(R.string.withdraw_time_tip)
            requireView().findViewById<TextView>(ViewIds.dwRecord).text = localizedString(R.string.withdraw_record)
        }
        // The amount comes first, then a space, then the token id: amount "100" and tokenId "USDT"
        // give "100 USDT".
        requireView().findViewById<FlowItemView>(ViewIds.dwAmount).setRightText("$amount $tokenId")
        requireView().findViewById<TextView>(ViewIds.dwConfirm).setOnClickListener {
            goBack()
        }
        // This click handler is set for both flows, so the record text opens the USDT record
        // screen for a deposit too.
        requireView().findViewById<TextView>(ViewIds.dwRecord).setOnClickListener { FragmentNavigator.showUsdtRecord() }
    }

    override fun onMenuClick() {
        FragmentNavigator.showRequestList()
    }

}
