/*
 * Shows the mining page, where a header holds a back button, a help icon and a link to the mining
 * log. Each tap first passes the per-class throttle and is then routed by view identity: back goes
 * through requestPage, the help icon opens a web page under helpUrl, and the log link opens the
 * log list through FragmentNavigator.
 */
package com.valderen.mobiletrader.ui.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import com.valderen.mobiletrader.R
import com.valderen.mobiletrader.common.AppUiHelper.helpUrl
import com.valderen.mobiletrader.common.AppUiHelper.isThrottled
import com.valderen.mobiletrader.common.AppUiHelper.getText as resString
import com.valderen.mobiletrader.common.setOnClick
import com.valderen.mobiletrader.ui.base.BaseFragment
import com.valderen.mobiletrader.util.FragmentNavigator

class MiningFragment : BaseFragment(), View.OnClickListener {

    override fun createView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.fragment_mining, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val llHeader = requireView().findViewById<FrameLayout>(R.id.mining_top)
        // Offsets the header by the top margin from BaseFragment.
        applyTopMargin(llHeader)
        requireView().findViewById<ImageView>(R.id.mining_back).setOnClick(this)
        requireView().findViewById<ImageView>(R.id.mining_mark).setOnClick(this)
        requireView().findViewById<TextView>(R.id.mining_log).setOnClick(this)

    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onClick(v: View?) {
        // Uses the throttle's default window, unlike the explicit 1500 ms on the login page.
        if (isThrottled(this.javaClass.simpleName)) {
            return
        }
        if (v === requireView().findViewById<ImageView>(R.id.mining_back)) {
            requestPage()
        } else if (v === requireView().findViewById<ImageView>(R.id.mining_mark)) {
            // The web view gets the help string as its title.
            FragmentNavigator.showWebView(helpUrl + "/categories/360003295411-Origin-D",resString(
                R.string.help))
        } else if (v === requireView().findViewById<TextView>(R.id.mining_log)) {
            FragmentNavigator.showMiningLog()
        }
    }

}
