/*
 * Opens the contract detail screen for the captured ContractPending when the view is clicked,
 * through FragmentNavigator's shared instance.
 */
package com.valderen.mobiletrader.viewholder

import android.view.View
import com.valderen.mobiletrader.network.model.ContractPending
import com.valderen.mobiletrader.util.FragmentNavigator

class ContractClickListener(private val pending: ContractPending) : View.OnClickListener {

    override fun onClick(view: View?) {
        FragmentNavigator.instance.showCtrDetail(pending)
    }
}
