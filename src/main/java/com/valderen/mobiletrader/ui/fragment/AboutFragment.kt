/*
 * Shows the about page: a fixed version label, rows for the terms and privacy pages, a version row
 * that starts an update check, and three rows that open external channels, all routed through one
 * click handler. createContentView inflates the layout. onViewCreated registers this fragment as
 * every row's listener and fills the version label. onClick compares the tapped view against each
 * row in turn to pick the action.
 */
package com.valderen.mobiletrader.ui.fragment

import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.valderen.mobiletrader.R
import com.valderen.mobiletrader.ViewIds
import com.valderen.mobiletrader.core.AppSession
import com.valderen.mobiletrader.common.AppUiHelper
import com.valderen.mobiletrader.common.setDrawables
import com.valderen.mobiletrader.common.setOnClick
import com.valderen.mobiletrader.ui.base.BackNavFragment
import com.valderen.mobiletrader.util.AppUtils
import com.valderen.mobiletrader.util.FragmentNavigator
import com.valderen.mobiletrader.util.UpdateChecker

class AboutFragment : BackNavFragment(), View.OnClickListener {

    override fun createContentView(): View {
        return View.inflate(mainActivity, R.layout.fragment_about, null)
    }

    override fun onClick(view: View?) {
        val tag = AboutFragment::class.java.simpleName
        // AppUiHelper decides from this class's simple name whether clicks should be dropped; when
        // it says so, no row reacts.
        if (AppUiHelper.isIgnoredFragment(tag)) return

        // Each branch looks its row up again and compares by reference, so a view that matches no
        // row falls through with no action.
        if (view == requireView().findViewById<TextView>(ViewIds.aboutTerms)) {
            FragmentNavigator.showWebView("https://help.example/hc/en-us/articles/4406099651860", AppUiHelper.getText(R.string.terms))
        } else if(view == requireView().findViewById<TextView>(ViewIds.aboutPolicy)) {
            FragmentNavigator.showWebView("https://help.example/hc/en-us/articles/4406086283028-Privacy-Policy", AppUiHelper.getText(R.string.privacy))
        } else if(view == requireView().findViewById<LinearLayout>(ViewIds.aboutVersion)) {
            // The helper's update-check state is reset before a new UpdateChecker is built and run
            // with both flags set to true.
            AppUiHelper.resetUpdateCheck()
            UpdateChecker().checkUpdate(true, true)
        } else if(view == requireView().findViewById<TextView>(ViewIds.aboutTwitter)) {
            AppUtils.openTwitter()
        } else if(view == requireView().findViewById<TextView>(ViewIds.aboutTele)) {
            AppUtils.openTelegram()
        } else if(view == requireView().findViewById<TextView>(ViewIds.aboutFb)) {
            AppUtils.openFacebook()
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setTitle(AppUiHelper.getText(R.string.about_us))
        setTopMargin(30)

        requireView().findViewById<TextView>(ViewIds.aboutTerms).setOnClick(this)
        requireView().findViewById<TextView>(ViewIds.aboutPolicy).setOnClick(this)
        requireView().findViewById<LinearLayout>(ViewIds.aboutVersion).setOnClick(this)
        requireView().findViewById<TextView>(ViewIds.aboutTwitter).setOnClick(this)
        requireView().findViewById<TextView>(ViewIds.aboutTele).setOnClick(this)
        requireView().findViewById<TextView>(ViewIds.aboutFb).setOnClick(this)
        // The label is filled from a fixed string, not read from the package at runtime.
        requireView().findViewById<TextView>(ViewIds.aboutVersionName).text = "3.0.4"
        // When the session is not ready, the label keeps whatever drawables the layout gives it;
        // only a ready session adds the red dot and the arrow.
        if (AppSession.isReady) {
            requireView().findViewById<TextView>(ViewIds.aboutVersionName).setDrawables(R.drawable.shape_dot_red,0, R.drawable.icon_anchor_right,0)
        }
    }
}
