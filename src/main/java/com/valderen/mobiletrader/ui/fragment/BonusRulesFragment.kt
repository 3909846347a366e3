/*
 * Shows the bonus rules screen: two HTML-formatted tips, a back button, two deposit buttons, and a
 * scroll listener that toggles the navigation bar. On every scroll the listener checks whether
 * buttonLayout is on screen. While it is visible, the bar is shown if the screen is immersive;
 * once it scrolls away, the bar is hidden if the screen is not. onPause shows a hidden bar again
 * when leaving. Each click first passes through isSkippedScreen and is dropped when that returns
 * true.
 */
package com.valderen.mobiletrader.ui.fragment

import android.graphics.Rect
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.valderen.mobiletrader.R
import com.valderen.mobiletrader.common.AppUiHelper.fromHtml2
import com.valderen.mobiletrader.common.AppUiHelper.getText
import com.valderen.mobiletrader.common.AppUiHelper.isThrottled as isSkippedScreen
import com.valderen.mobiletrader.common.setOnClick
import com.valderen.mobiletrader.interfaces.ScrollViewListener
import com.valderen.mobiletrader.ui.base.BaseFragment
import com.valderen.mobiletrader.util.FragmentNavigator
import kotlinx.android.synthetic.main.fragment_bonus_rules.*

class BonusRulesFragment : BaseFragment(), View.OnClickListener {

    // Used as the output of getGlobalVisibleRect on every scroll event, so no Rect is allocated
    // per event; its contents are never read.
    private val visibleRect: Rect = Rect()

    override fun createView(inflater: LayoutInflater, container: ViewGroup?, outSate: Bundle?): View {
        return inflater.inflate(R.layout.fragment_bonus_rules, container, false)
    }

    override fun onViewCreated(view: View, outSate: Bundle?) {
        super.onViewCreated(view, outSate)

        applyTopMargin(bonus_rules_back)

        val str = R.string.make_deposit_tip.getText()
        tvTip.text = str.fromHtml2()

        val str2 = R.string.claim_your_50_bonus.getText()
        tvTip2.text = str2.fromHtml2()

        bonus_rules_back.setOnClick(this)
        bonus_rules_deposit.setOnClick(this)
        bonus_rules_deposit2.setOnClick(this)

        scrollView.setOnScrollListener(object : ScrollViewListener {

            override fun onScrollChanged(scrollView: View, x: Int, y: Int, oldX: Int, oldY: Int) {
                if (buttonLayout == null) return
                // getGlobalVisibleRect returns true when any part of buttonLayout is on screen, so
                // even a sliver of the button row counts as visible.
                val isVisible: Boolean = buttonLayout.getGlobalVisibleRect(visibleRect)
                if (isVisible) {
                    if (isImmersive()) {
                        setNavBarHidden(false)
                    }
                } else {
                    if (!isImmersive()) {
                        setNavBarHidden(true)
                    }
                }
            }
        })
    }

    override fun onClick(view: View?) {
        val canonicalName = BonusRulesFragment::class.java.simpleName
        // Passes the simple class name, "BonusRulesFragment"; a true result ignores the click
        // entirely.
        if (isSkippedScreen(canonicalName)) {
            return
        }

        if (view == bonus_rules_back) {
            requestPage()
        } else if (view == bonus_rules_deposit ||
            view == bonus_rules_deposit2
        ) {
            FragmentNavigator.showUsdWithdrawOrDeposit(true)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onPause() {
        super.onPause()
        // The scroll listener may have hidden the bar; showing it here keeps a hidden bar from
        // carrying past this screen.
        if (isImmersive()) {
            setNavBarHidden(false)
        }
    }
}
