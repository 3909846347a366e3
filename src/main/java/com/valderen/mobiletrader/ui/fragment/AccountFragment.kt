/*
 * Shows the account screen: three account tabs and a set of menu entries, all handled by one click
 * listener. onViewCreated registers every clickable view with onClick. onClick drops throttled
 * clicks, then either navigates through FragmentNavigator or tries to switch the session account.
 * Demo and welcome switches first load accounts through DataLoader and change the session and tab
 * only after a successful response, while the real switch happens at once. refreshAccountState
 * runs on every event and on resume while this is the current fragment, and rebuilds the email
 * label, mode icon and tab selection from AppSession.
 */
package com.valderen.mobiletrader.ui.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.valderen.mobiletrader.R
import com.valderen.mobiletrader.ViewIds
import com.valderen.mobiletrader.common.AppUiHelper
import com.valderen.mobiletrader.common.setOnClick
import com.valderen.mobiletrader.core.AppSession
import com.valderen.mobiletrader.core.DataLoader
import com.valderen.mobiletrader.network.result.MexCallBack
import com.valderen.mobiletrader.network.result.Response
import com.valderen.mobiletrader.ui.base.BaseFragment
import com.valderen.mobiletrader.util.FragmentNavigator

class AccountFragment : BaseFragment(), View.OnClickListener {
    // Account tabs in order: real, demo, welcome
    private val tabViewsLazy = lazy {
        // Built lazily so the lookups happen only after the layout exists. Indices 0, 1 and 2 are
        // used directly by the switch methods and by refreshAccountState.
        listOf(
            findViewCached(ViewIds.account_real) as TextView,
            findViewCached(ViewIds.account_demo) as TextView,
            findViewCached(ViewIds.account_welcome) as TextView,
        )
    }

    override fun createView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_account, container, false)
    }

    override fun onClick(v: View?) {
        // The throttle is keyed by this class's simple name, so rapid repeat taps on any entry are
        // dropped before the branches run.
        if (AppUiHelper.isThrottled(AccountFragment::class.java.simpleName)) {
            return
        }
        when {
            // Each branch compares the clicked view with the cached lookup for one id. A view that
            // matches none of them falls through and does nothing. The email entry only calls
            // ensureSessionReady and ignores its result.
            v == findViewCached(ViewIds.account_email) -> {
                AppUiHelper.ensureSessionReady()
            }
            v == findViewCached(ViewIds.account_referral) -> {
                FragmentNavigator.showMyReferral()
            }
            v == findViewCached(ViewIds.account_mining) -> {
                FragmentNavigator.showMining()
            }
            v == findViewCached(ViewIds.account_history) -> {
                FragmentNavigator.showPositionHistory(3)
            }
            v == findViewCached(ViewIds.account_bonus) -> {
                FragmentNavigator.showBonus()
            }
            v == findViewCached(ViewIds.account_help) -> {
                FragmentNavigator.showAccSubHelp()
            }
            v == findViewCached(ViewIds.account_setting) -> {
                FragmentNavigator.showAccSubSettings()
            }
            v == findViewCached(ViewIds.account_contest) -> {
                FragmentNavigator.loadContest()
            }

            v == findViewCached(ViewIds.account_real) -> {
                selectRealAccount()
            }

            v == findViewCached(ViewIds.account_demo) -> {
                switchToDemo()
            }

            v == findViewCached(ViewIds.account_welcome) -> {
                switchToWelcome()
            }
        }
    }

    override fun onEvent(event: Any?) {
        refreshAccountState()
    }

    override fun onResume() {
        super.onResume()
        // The refresh is skipped while another fragment is current, so an instance that is not on
        // screen leaves its views alone.
        if (AppUiHelper.getCurrentFragment() != this) return
        refreshAccountState()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        applyTopMargin(findViewCached(ViewIds.account_title) as TextView)

        setOnClick(findViewCached(ViewIds.account_referral) as TextView, this)
        setOnClick(findViewCached(ViewIds.account_mining) as TextView, this)
        setOnClick(findViewCached(ViewIds.account_email) as TextView, this)
        setOnClick(findViewCached(ViewIds.account_history) as TextView, this)
        setOnClick(findViewCached(ViewIds.account_bonus) as TextView, this)
        setOnClick(findViewCached(ViewIds.account_help) as TextView, this)
        setOnClick(findViewCached(ViewIds.account_setting) as TextView, this)
        setOnClick(findViewCached(ViewIds.account_contest) as TextView, this)

        setOnClick(findViewCached(ViewIds.account_real) as TextView, this)
        setOnClick(findViewCached(ViewIds.account_demo) as TextView, this)
        setOnClick(findViewCached(ViewIds.account_welcome) as TextView, this)
    }

    /**
     * Clears all three tabs. Every caller then selects exactly one index, which keeps at most one
     * tab selected.
     */
    private fun clearSelection() {
        for (view in tabViewsLazy.value) {
            view.isSelected = false
        }
    }

    private fun switchToDemo() {
        // Returns early when demo is already active, or when ensureSessionReady reports false.
        if (AppSession.isDemoLoggedIn()) return
        if (!AppUiHelper.ensureSessionReady()) return
        // The session switch and the tab highlight happen only in onResponse. A failure leaves
        // both the session and the tabs as they were.
        DataLoader.loadAccountsIfMissing(object : MexCallBack {
            override fun onResponse(response: Response) {
                AppSession.switchToDemo()
                clearSelection()
                tabViewsLazy.value.get(1).isSelected = true
            }

            override fun onFailure(e: Exception) {
            }
        })
    }

    private fun switchToWelcome() {
        // Mirrors switchToDemo for the Expe account: it does nothing if that account is already
        // active, and the switch waits for loadSecondaryAccounts to answer.
        if (AppSession.isExpeLoggedIn()) return
        if (!AppUiHelper.ensureSessionReady()) return
        DataLoader.loadSecondaryAccounts(object : MexCallBack {
            override fun onResponse(response: Response) {
                AppSession.switchToExpe()
                clearSelection()
                tabViewsLazy.value.get(2).isSelected = true
            }

            override fun onFailure(e: Exception) {
            }
        })
    }

    private fun selectRealAccount() {
        if (!AppUiHelper.ensureSessionReady()) return
        val session = AppSession
        // Switching back to real is done only when demo or Expe is active. Otherwise the method
        // returns without touching the tabs. No load is needed, so the switch is synchronous.
        if (!session.isDemoOrExpeLoggedIn()) return
        session.switchToReal()
        clearSelection()
        tabViewsLazy.value.get(0).isSelected = true
    }

    /**
     * The mode icon is activated only for demo but is visible for demo or Expe. The email label
     * falls back to the sign-up text when no user is logged in.
     */
    private fun refreshAccountState() {
        (findViewCached(ViewIds.account_mode_icon) as ImageView).isActivated = AppSession.isDemoLoggedIn()
        (findViewCached(ViewIds.account_email) as TextView).text = if (AppSession.isLoggedIn()) AppSession.getUser().email else AppUiHelper.getText(
          R.string.login_sign_up)
        (findViewCached(ViewIds.account_mode_icon) as ImageView).visibility = if (AppSession.isDemoOrExpeLoggedIn()) View.VISIBLE else View.GONE
        (findViewCached(ViewIds.account_mode_icon) as ImageView).requestLayout()

        clearSelection()
        // Demo is checked before Expe, so demo wins if both report true. Any other state selects
        // the real tab at index 0.
        val tabIndex = when {
            AppSession.isDemoLoggedIn() -> 1
            AppSession.isExpeLoggedIn() -> 2
            else -> 0
        }
        tabViewsLazy.value.get(tabIndex).isSelected = true
    }

}
