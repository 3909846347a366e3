/*
 * Shows the order-history menu, where each of three rows opens the position history screen with
 * its own numeric code. onViewCreated wires the rows to this fragment. onClick passes the tapped
 * row's code to FragmentNavigator, gating two of the three rows behind AppUtils.showSwitchTip.
 */
package com.valderen.mobiletrader.ui.fragment

import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.valderen.mobiletrader.R
import com.valderen.mobiletrader.ViewIds
import com.valderen.mobiletrader.common.AppUiHelper
import com.valderen.mobiletrader.common.setOnClick
import com.valderen.mobiletrader.ui.base.BackNavFragment
import com.valderen.mobiletrader.util.AppUtils
import com.valderen.mobiletrader.util.FragmentNavigator

class AccSubHistoryFragment : BackNavFragment(), View.OnClickListener {

    override fun createContentView(): View {
        return View.inflate(mainActivity, R.layout.fragment_sub_history, null)
    }

    override fun onClick(view: View?) {
        val tag = AccSubHistoryFragment::class.java.simpleName
        if (AppUiHelper.isIgnoredFragment(tag)) return

        if (view == requireView().findViewById<TextView>(ViewIds.historyCrypto)) {
            // Code 1 opens only when showSwitchTip returns false; a true result means this tap
            // does not navigate.
            if(!AppUtils.showSwitchTip()) {
                FragmentNavigator.showPositionHistory(1)
            }
        } else if (view == requireView().findViewById<TextView>(ViewIds.historyContract)) {
            // Same gate as the row above, so code 2 opens only when showSwitchTip returns false.
            if(!AppUtils.showSwitchTip()) {
                FragmentNavigator.showPositionHistory(2)
            }
        } else if (view == requireView().findViewById<TextView>(ViewIds.historyFinance)) {
            // Code 3 has no showSwitchTip gate, so this row opens whenever the ignore check above
            // passes.
            FragmentNavigator.showPositionHistory(3)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setTitle(AppUiHelper.getText(R.string.history_order))
        setTopMargin(20)
        adjustNavMargins()

        requireView().findViewById<TextView>(ViewIds.historyCrypto).setOnClick(this)
        requireView().findViewById<TextView>(ViewIds.historyContract).setOnClick(this)
        requireView().findViewById<TextView>(ViewIds.historyFinance).setOnClick(this)
    }
}
