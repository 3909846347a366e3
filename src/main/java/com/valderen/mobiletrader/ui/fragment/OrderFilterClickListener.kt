/*
 * Click handler that opens the USD withdraw-or-deposit screen with true, whichever view was
 * clicked.
 */
package com.valderen.mobiletrader.ui.fragment

import android.view.View
import com.valderen.mobiletrader.util.FragmentNavigator

class OrderFilterClickListener : View.OnClickListener {

    override fun onClick(v: View?) {
        FragmentNavigator.showUsdWithdrawOrDeposit(true)
    }
}
