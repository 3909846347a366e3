/*
 * Shows the help menu, with three rows that open the FAQ page, the request list and the tutorial
 * video. onViewCreated sets the title and margins and registers this fragment as the click
 * listener for each row. onClick first runs AppUiHelper's ignore check on this class name, then
 * dispatches on which row was tapped.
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
import com.valderen.mobiletrader.util.FragmentNavigator

class AccSubHelpFragment : BackNavFragment(), View.OnClickListener {

    override fun createContentView(): View {
        return View.inflate(mainActivity, R.layout.fragment_sub_help, null)
    }

    override fun onClick(view: View?) {
        val tag = AccSubHelpFragment::class.java.simpleName
        if (AppUiHelper.isIgnoredFragment(tag)) return

        if (view == requireView().findViewById<TextView>(ViewIds.helpFaq)) {
            // The FAQ address comes from AppUiHelper rather than a fixed string, and the page
            // title reuses the same help text as this screen's title.
            FragmentNavigator.showWebView(AppUiHelper.getHelpUrl(), AppUiHelper.getText(R.string.help))
        } else if (view == requireView().findViewById<TextView>(ViewIds.helpChat)) {
            // A tap outside these three rows matches no branch, so nothing happens.
            FragmentNavigator.showRequestList()
        } else if (view == requireView().findViewById<TextView>(ViewIds.helpVideo)) {
            FragmentNavigator.showTutorialVideo()
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setTitle(AppUiHelper.getText(R.string.help))
        setTopMargin(20)
        adjustNavMargins()

        requireView().findViewById<TextView>(ViewIds.helpFaq).setOnClick(this)
        requireView().findViewById<TextView>(ViewIds.helpChat).setOnClick(this)
        requireView().findViewById<TextView>(ViewIds.helpVideo).setOnClick(this)
    }
}
