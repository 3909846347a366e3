/*
 * Hosts the app's four main tabs (home, discover, wallet, account) in a non-swipeable pager and
 * handles back navigation, deep-link sessions, language refresh and a test-mode environment
 * switcher. The tab buttons and the fragments list share one index order, so `tabButtons[i]`
 * always drives `fragments[i]`. Every tab change goes through `onClick`: a click is throttled,
 * checked, and then passed to `selectTab`, which moves the pager, and to `updateSelectedTab`,
 * which moves the highlight. `selectTabAt`, `resetToHome` and `onBackPressed` work by clicking a
 * button, so the same checks apply to them.
 */
package com.valderen.mobiletrader.ui.activity

import android.content.Intent
import android.os.Bundle
import android.os.Parcelable
import android.view.View
import android.view.ViewGroup
import android.widget.RadioButton
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentStatePagerAdapter
import androidx.viewpager.widget.PagerAdapter
import com.valderen.mobiletrader.R
import com.valderen.mobiletrader.ViewIds
import com.valderen.mobiletrader.common.AppLogger
import com.valderen.mobiletrader.common.AppUiHelper
import com.valderen.mobiletrader.common.setOnClick
import com.valderen.mobiletrader.core.AppSession
import com.valderen.mobiletrader.core.DataLoader
import com.valderen.mobiletrader.core.TradeConstants.Environment2
import com.valderen.mobiletrader.request.WebSocketManager
import com.valderen.mobiletrader.request.WebSocketManager2
import com.valderen.mobiletrader.interfaces.OnItemClickListener
import com.valderen.mobiletrader.ui.base.BaseActivity
import com.valderen.mobiletrader.ui.base.BaseFragment
import com.valderen.mobiletrader.ui.fragment.AccountFragment
import com.valderen.mobiletrader.ui.fragment.DiscoverFragment
import com.valderen.mobiletrader.ui.fragment.HomeFragment
import com.valderen.mobiletrader.ui.fragment.WalletFragment
import com.valderen.mobiletrader.ui.widget.ListDialog
import com.valderen.mobiletrader.ui.widget.MexViewPager
import com.valderen.mobiletrader.util.AppUtils
import com.valderen.mobiletrader.util.FragmentNavigator
import com.valderen.mobiletrader.util.FragmentUtil
import com.valderen.mobiletrader.util.Prefs
import com.valderen.mobiletrader.util.ShakeListener
import com.valderen.mobiletrader.util.UpdateChecker
import io.branch.referral.Branch
import io.branch.referral.validators.IntegrationValidator

/**
 * App`s Home entry page
 * */
class MainActivity : BaseActivity(), View.OnClickListener {
    /**
     * Created only in test mode, so every use of it is null-safe.
     */
    private var shakeListener: ShakeListener? = null
    private var envDialog: ListDialog? = null
    private var lastIntent: Intent? = null
    /**
     * The tab whose label is shown; the other tabs have text size 0, so their labels are hidden.
     */
    private var selectedTab: RadioButton? = null
    private var fragments: MutableList<BaseFragment> = mutableListOf()
    private val tabButtons: List<RadioButton> by lazy {
        listOf(
            findViewById(ViewIds.homeTab), findViewById(ViewIds.discoverTab),
            findViewById(ViewIds.walletTab), findViewById(ViewIds.accountTab)
        )
    }
    /**
     * Positions 0, 1 and 2 map to TEST, PRE and ONLINE in the dialog's click handler.
     */
    private val envNames: List<String> = listOf(
        "测试环境 - Test",
        "灰度环境 - Pre ",
        "生产环境 - Online",
    )
    /**
     * Starts at -1, so the first `selectTab` call is always taken as a change of page.
     */
    private var currentIndex: Int = -1

    // page state
    override fun onCreate(savedInstanceState: Bundle?) {
        // Null is passed instead of the saved state, so fragments are never restored from a
        // previous instance; `setupFragments` always builds new ones.
        super.onCreate(null)

        // A leftover instance of an app already marked as killed closes at once, before it touches
        // the layout or the session.
        if (AppUiHelper.getApp().killed) {
            finish()
            return
        }

        AppUiHelper.getApp().activity = this
        AppUtils.instance.setLanguage(AppSession.instance.getLanguage())
        setContentView(R.layout.activity_main)
        setupTabs()
        setupFragments()

        // setup shake-listener
        if (AppSession.instance.isTestMode()) {
            setupShakeListener()
        }

        // show walk through if not login
        if (!AppSession.instance.isLoggedIn()) {
            FragmentNavigator.instance.showWalkThrough()
        }

        // The update dialog needs this activity, so the check runs once it is set up.
        UpdateChecker().checkUpdate()

        // Runs 1500 ms after creation and shows the fingerprint check only if `AppUtils` says one
        // is needed.
        AppSession.instance.getMainHandler().postDelayed(DelayedEnvCheck(), 1500)
    }

    private class DelayedEnvCheck : Runnable {
        override fun run() {
            if (AppUtils.instance.shouldVerifyFingerprint()) {
                FragmentNavigator.instance.showVerifyFingerprint()
            }
        }
    }

    /**
     * Also called from `refreshLanguage`, so it clears the list first; the add order must match
     * `tabButtons`.
     */
    private fun setupFragments() {
        fragments.apply {
            clear()
            add(HomeFragment())
            add(DiscoverFragment())
            add(WalletFragment())
            add(AccountFragment())
        }
        object : FragmentStatePagerAdapter(supportFragmentManager, FragmentStatePagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
            override fun getCount(): Int = fragments.size
            override fun getItem(position: Int): Fragment = fragments[position]
            /**
             * Returning null here and ignoring restore means the pager keeps no fragment state
             * across recreation.
             */
            override fun saveState(): Parcelable? = null
            override fun restoreState(state: Parcelable?, loader: ClassLoader?) { }
        }.apply {
            findViewById<MexViewPager>(ViewIds.mainPager).adapter = this
            notifyDataSetChanged()
        }

        // Only the home label stays visible at start; `updateSelectedTab` sets 12f on the label of
        // whichever tab is chosen next.
        findViewById<RadioButton>(ViewIds.discoverTab).textSize = 0f
        findViewById<RadioButton>(ViewIds.walletTab).textSize = 0f
        findViewById<RadioButton>(ViewIds.accountTab).textSize = 0f

        // Selects home only when no fragment is current yet, via a button click, so it passes
        // through `onClick`.
        if (AppUiHelper.getCurrentFragment() == null) selectTabAt(0)
    }

    private fun setupShakeListener() {
        shakeListener = ShakeListener(this)
        shakeListener!!.setShakeCallback(object : ShakeListener.OnShakeListenerCallBack { override fun onShake() { showEnvSwitcher() } })
    }

    private fun setupTabs() {
        // Swiping is turned off; pages change only through the tabs. A limit of 3 keeps all four
        // pages alive together.
        findViewById<MexViewPager>(ViewIds.mainPager).setScroll(false)
        findViewById<MexViewPager>(ViewIds.mainPager).offscreenPageLimit = 3
        // Each tab's parent container forwards its clicks to the button, so the whole cell can be
        // tapped.
        tabButtons.forEach { b ->
            b.setOnClick(this)
            (b.parent as ViewGroup).setOnClickListener(TabClickListener(b))
        }
    }

    private class TabClickListener(private val button: RadioButton) : View.OnClickListener {
        override fun onClick(v: View?) { button.performClick() }
    }

    // listener method
    override fun onClick(v: View?) {
        val narrowTag = localClassName
        if (v !is RadioButton || v !in tabButtons) return
        // The throttle key is the activity name, so all four tabs share one 400 ms window.
        // If a tap is throttled or the session isn't ready, neither the page nor the highlighted tab
        // changes: the tap has already checked its RadioButton, so it is set back.
        if (AppUiHelper.isThrottled(narrowTag, 400) || // prevent jitters
            v == findViewById<RadioButton>(ViewIds.walletTab) && !AppUiHelper.ensureSessionReady()) {
            v.isChecked = v == selectedTab
            return
        }
        // `indexOf` cannot return -1 here, because the guard above has already checked membership.
        selectTab(tabButtons.indexOf(v))
        updateSelectedTab(v)
    }

    /**
     * An index outside 0 until 4 is ignored. If the index is already current, it is a reselection:
     * the page is not moved and the fragment gets `onPageHidden`. Otherwise the pager jumps
     * without animation and the fragment is pushed onto `FragmentUtil`'s stack.
     */
    fun selectTab(index: Int) {
        if (index !in 0 until fragments.size) return
        if (currentIndex == index) {
            fragments[index].onPageHidden()
        } else {
            currentIndex = index
            findViewById<MexViewPager>(ViewIds.mainPager).setCurrentItem(index, false)
            FragmentUtil.addToStack(fragments[index])
        }
    }

    /**
     * Shows the new tab's label, then hides and unchecks the old one; clicking the same button
     * again changes nothing.
     */
    private fun updateSelectedTab(button: RadioButton) {
        if (selectedTab == button) return
        button.textSize = 12f
        selectedTab?.textSize = 0f
        selectedTab?.isChecked = false
        selectedTab = button
    }

    /**
     * An index outside the four tabs, such as 5, gives null, and nothing happens.
     */
    fun selectTabAt(index: Int) { tabButtons.getOrNull(index)?.performClick() }

    // lifecycle method
    override fun onResume() {
        super.onResume()
        // The shake sensor listens only while the activity is in the foreground.
        shakeListener?.register()
    }

    override fun onPause() {
        super.onPause()
        shakeListener?.unregister()
    }

    override fun onDestroy() {
        super.onDestroy()
        FragmentUtil.clear()
        AppSession.instance.markKilled()
        // The loading dialog belongs to this activity; the next MainActivity makes its own.
        AppUiHelper.setLoadingDialog(null)
    }

    override fun onStart() {
        super.onStart()
        // On the first start `lastIntent` is null, so no link data is passed to the session.
        Branch.sessionBuilder(this).withCallback(branchInitListener).withData(lastIntent?.data).init()
        IntegrationValidator.validate(this)
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        AppLogger.logInfo("Andke", "MainActivity onNewIntent")
        (fragments.getOrNull(0) as? HomeFragment)?.loadBannerDefault()
        lastIntent = intent
        // Branch's reInit reads the activity's intent, so the new link replaces the old one.
        setIntent(intent)
        Branch.sessionBuilder(this).withCallback(branchInitListener).reInit()
    }

    /**
     * Logs the error message if there is one; otherwise it logs the referral JSON.
     */
    private var branchInitListener = Branch.BranchReferralInitListener { json, error ->
        error?.run { AppLogger.logError("Andke BRANCH SDK", message) } ?: AppLogger.logDebug("Andke BRANCH SDK", json.toString())
    }

    // misc
    override fun onBackPressed() {
        val current = AppUiHelper.getCurrentFragment()
        AppLogger.logDebug("Andke", "onBackPressed, top fragment is: $current")
        FragmentUtil.logStack()
        // From a secondary tab, back returns to home. From home, or with no current fragment, back
        // exits. Any other fragment handles back through `requestPage`.
        when {
            (current is DiscoverFragment || current is WalletFragment || current is AccountFragment) -> tabButtons[0].performClick()
            (current is HomeFragment || current == null) -> exitApp()
            else -> current?.requestPage()
        }
    }

    /**
     * Both socket managers are closed before the activity finishes.
     */
    fun exitApp() {
        WebSocketManager2.close(false)
        WebSocketManager.instance.close(false)
        finish()
    }

    fun resetToHome() {
        selectTabAt(0)
        (fragments.firstOrNull() as? HomeFragment)?.scrollToPositionsTab()
    }

    // handling language update for all fragments
    fun refreshLanguage() {
        // `selectTab` then treats a later selection of the current index as a change of page, so
        // the rebuilt fragment is pushed onto the stack again.
        currentIndex = -1 // next tab selection is not taken as a reselection
        FragmentUtil.popAll()
        findViewById<RadioButton>(ViewIds.homeTab).text = AppUiHelper.getText(R.string.home)
        findViewById<RadioButton>(ViewIds.discoverTab).text = AppUiHelper.getText(R.string.discover)
        findViewById<RadioButton>(ViewIds.walletTab).text = AppUiHelper.getText(R.string.wallet)
        findViewById<RadioButton>(ViewIds.accountTab).text = AppUiHelper.getText(R.string.account)
        AppUtils.instance.clearOkHttpCache()
        // Together with the cleared HTTP cache, this makes the rebuilt fragments fetch their data
        // again in the new language.
        DataLoader.homeTabs.clear() // force data updated after change of language
        setupFragments()
        AppLogger.logError("Andke", "reCreate all fragments due to change of language")
    }

    // utilities for env switch
    fun showEnvSwitcher() {
        // One dialog is built on first use and reused after that; a second shake while it is open
        // does nothing.
        if (envDialog?.isShowing == true) return
        if (null == envDialog) {
            envDialog = ListDialog()
            envDialog?.setCanceledOnTouchOutside(false)
            envDialog?.setItems(envNames, object : OnItemClickListener {
                override fun onItemClick(view: View, position: Int) {
                    envDialog?.dismiss()
                    // Shake detection is registered again after a choice is made.
                    shakeListener?.register()
                    val envName = when (position) {
                        0 -> Environment2.TEST.name
                        1 -> Environment2.PRE.name
                        else -> Environment2.ONLINE.name
                    }
                    // Saves the chosen environment's name and drops cached endpoints, so later
                    // requests use the new environment.
                    Prefs.putString2("key_env", envName)
                    AppUiHelper.showToast("Changed to $envName Version")
                    AppSession.instance.resetCachedEndpoints()
                }
            })
        }
        envDialog?.show()
    }
}
