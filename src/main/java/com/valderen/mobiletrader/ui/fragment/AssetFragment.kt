/*
 * Shows the account asset screen: a total balance header, action buttons, and a swipeable pager
 * with one AssetSubFragment per account name. The tab titles are drawn by a MagicIndicator bound
 * to the same pager. onViewCreated applies the top margin and calls initViews, which builds the
 * pager, wires the clicks and replays the saved hidden-balance choice. AppSession.isValueHidden is
 * shared state: the eye toggle writes it, while updateTotalBalance and the sub-pages read it.
 * onResume, onPageHidden and onEvent refresh the balance text and the demo flag, and demo or
 * experience logins are moved to page 2 with setScroll(false).
 */
package com.valderen.mobiletrader.ui.fragment

import android.content.Context
import android.os.Bundle
import android.os.Parcelable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AccelerateInterpolator
import android.view.animation.DecelerateInterpolator
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.view.isVisible
import androidx.fragment.app.FragmentStatePagerAdapter
import androidx.viewpager.widget.ViewPager
import com.valderen.mobiletrader.R
import com.valderen.mobiletrader.ViewIds
import com.valderen.mobiletrader.common.AppUiHelper
import com.valderen.mobiletrader.common.formatDollar
import com.valderen.mobiletrader.common.loadImage as loadImageRes
import com.valderen.mobiletrader.common.setOnClick
import com.valderen.mobiletrader.core.AppSession
import com.valderen.mobiletrader.core.DataLoader
import com.valderen.mobiletrader.event.EmptyModelL
import com.valderen.mobiletrader.event.OperationResult
import com.valderen.mobiletrader.ui.base.BaseFragment
import com.valderen.mobiletrader.ui.widget.BonusDialog
import com.valderen.mobiletrader.ui.widget.HomeTabTitleTv
import com.valderen.mobiletrader.ui.widget.MexViewPager
import com.valderen.mobiletrader.util.AppUtils
import com.valderen.mobiletrader.util.FragmentNavigator
import net.lucode.hackware.magicindicator.MagicIndicator
import net.lucode.hackware.magicindicator.ViewPagerHelper
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator

class AssetFragment :
    BaseFragment(),
    View.OnClickListener {
    /**
     * Index of the selected pager page, set in onPageSelected and used to pick the sub-page to
     * refresh.
     */
    private var currentPage = 0
    /**
     * Holds one sub-page per title, by position. It is rebuilt in setupViewPager and served by the
     * pager adapter, so its order must match titles.
     */
    private val subFragments = arrayListOf<AssetSubFragment>()
    /**
     * Lazy, so AppUiHelper.accountNames is read once on first use; its size fixes both the tab
     * count and the page count.
     */
    private val titles by lazy {
        AppUiHelper.accountNames
    }

    override fun createView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ) = inflater.inflate(R.layout.fragment_asset, container, false)

    /**
     * Shows the loading indicator and reruns the onResume refresh, which returns early unless this
     * fragment is AppUiHelper.currentFragment.
     */
    override fun onPageHidden() {
        AppUiHelper.showLoading()
        onResume()
    }

    /**
     * Redraws the header total, which reads AppSession.isValueHidden itself, and forwards the flag
     * to every sub-page so all pages mask or reveal amounts together.
     */
    private fun applyBalanceHidden(hidden: Boolean) {
        updateTotalBalance()
        subFragments.forEach {
            it.applyBalanceHidden(hidden)
        }
    }

    private fun setupViewPager() {
        // Keeps up to three pages on each side of the current one alive, so with four or fewer
        // titles no sub-page is torn down while swiping.
        requireView().findViewById<MexViewPager>(ViewIds.asset_viewpager).offscreenPageLimit = 3
        requireView().findViewById<MexViewPager>(ViewIds.asset_viewpager).addOnPageChangeListener(
            object : ViewPager.OnPageChangeListener {
                override fun onPageScrollStateChanged(state: Int) {}

                override fun onPageScrolled(
                    position: Int,
                    positionOffset: Float,
                    positionOffsetPixels: Int
                ) {}

                override fun onPageSelected(position: Int) {
                    currentPage = position
                    // Calls onPageHidden on the newly selected sub-page as it comes into view.
                    subFragments[currentPage].onPageHidden()
                    // The help icon is visible only on the third page, index 2.
                    requireView().findViewById<ImageView>(ViewIds.asset_help).isVisible = position == 2
                }
            })

        // Supplies the tab titles and the line indicator; ViewPagerHelper.bind below keeps it in
        // step with pager scrolling.
        val commonNavigator = CommonNavigator(mainActivity)
        commonNavigator.adapter = object : CommonNavigatorAdapter() {
            override fun getCount() = titles.size
            override fun getTitleView(context: Context, position: Int): IPagerTitleView {
                return HomeTabTitleTv(mainActivity).apply {
                    textSize = 15f
                    normalColor = AppUiHelper.getColor(R.color.grey9)
                    selectedColor = AppUiHelper.accentColor
                    text = titles[position]
                    setOnClickListener {
                        // A tap on tab 0 or 1 is ignored whenever showSwitchTip returns true; tabs
                        // from index 2 on always switch.
                        if (position < 2 && AppUtils.instance.showSwitchTip()) return@setOnClickListener
                        requireView().findViewById<MexViewPager>(ViewIds.asset_viewpager)
                            .setCurrentItem(position)
                    }
                }
            }

            override fun getIndicator(context: Context): IPagerIndicator {

                val indicator = LinePagerIndicator(mainActivity)
                // MODE_EXACTLY draws the line at the fixed lineWidth of 30dp instead of following
                // the title width.
                indicator.mode = LinePagerIndicator.MODE_EXACTLY
                indicator.lineHeight = AppUiHelper.dpToPxInt(2).toFloat()
                indicator.lineWidth = AppUiHelper.dpToPxInt(30).toFloat()
                indicator.roundRadius = AppUiHelper.dpToPxInt(2).toFloat()
                indicator.startInterpolator = AccelerateInterpolator()
                indicator.endInterpolator = DecelerateInterpolator(2.0f)
                indicator.setColors(AppUiHelper.accentColor)
                return indicator
            }
        }
        requireView().findViewById<MagicIndicator>(ViewIds.asset_indicator).navigator = commonNavigator
        ViewPagerHelper.bind(
            requireView().findViewById<MagicIndicator>(ViewIds.asset_indicator),
            requireView().findViewById<MexViewPager>(ViewIds.asset_viewpager)
        )

        // Clearing first keeps the list at exactly titles.size entries if setupViewPager runs
        // again.
        subFragments.clear()
        repeat(titles.size) { position ->
            subFragments.add(AssetSubFragment(position))
        }

        // With BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT only the visible sub-page reaches RESUMED;
        // the others stay at STARTED.
        val adapter = object : FragmentStatePagerAdapter(
            mainActivity.supportFragmentManager,
            BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT
        ) {
            // saveState returns null and restoreState does nothing, so no page state is kept and
            // getItem always hands back the instances in subFragments.
            override fun restoreState(state: Parcelable?, loader: ClassLoader?) {}
            override fun saveState(): Parcelable? {
                return null
            }

            override fun getCount() = subFragments.size
            override fun getItem(position: Int) = subFragments[position]
        }
        requireView().findViewById<MexViewPager>(ViewIds.asset_viewpager).adapter = adapter
        adapter.notifyDataSetChanged()
    }

    private fun initViews() {
        setupViewPager()
        // Appends to the layout's title text, once per view creation.
        requireView().findViewById<TextView>(ViewIds.asset_balance_title).append("(USD)")
        setOnClick(requireView().findViewById<RelativeLayout>(ViewIds.asset_bonus), this)
        setOnClick(requireView().findViewById<TextView>(ViewIds.asset_deposit), this)
        setOnClick(requireView().findViewById<TextView>(ViewIds.asset_withdraw), this)
        setOnClick(requireView().findViewById<TextView>(ViewIds.asset_transfer), this)
        setOnClick(requireView().findViewById<ImageView>(ViewIds.asset_balance_hide), this)
        setOnClick(requireView().findViewById<ImageView>(ViewIds.asset_help), this)

        loadImageRes(requireView().findViewById<ImageView>(ViewIds.asset_bonus_gif), R.drawable.bonus_gif)
        // The programmatic click goes through onClick, which flips the icon to activated, writes
        // the flag back to AppSession and masks the balances.
        if (AppSession.isValueHidden) {
            requireView().findViewById<ImageView>(ViewIds.asset_balance_hide).performClick()
        }
        updateBalanceToggle()
    }

    private fun updateBalanceToggle() {
        requireView().findViewById<ImageView>(ViewIds.asset_flag).apply {
            // The flag shows for demo or experience logins; isActivated is true only for demo
            // logins.
            isVisible = AppSession.isDemoOrExpeLoggedIn
            isActivated = AppSession.isDemoLoggedIn
            requestLayout() // 刷新ImageView显示
            // These sessions are moved to page 2; with setScroll in onResume they also lose
            // swiping.
            if (AppSession.isDemoOrExpeLoggedIn) {
                requireView().findViewById<MexViewPager>(ViewIds.asset_viewpager).setCurrentItem(2)
            }
        }
    }

    private fun updateTotalBalance() {
        AppSession.apply {
            // Until user data has arrived the total shows "--". Once it has, the total shows
            // "****" when values are hidden, otherwise the formatted totalBalance.
            if (user.dataGot) {
                requireView().findViewById<TextView>(ViewIds.asset_balance).text = if (isValueHidden) {
                    "****"
                } else {
                    formatDollar(user.totalBalance, false)
                }
            } else {
                requireView().findViewById<TextView>(ViewIds.asset_balance).text = "--"
            }
        }
    }

    override fun onClick(view: View?) {
        if (view == null) return
        // Rapid repeated taps, keyed on this class name, are dropped for every button handled
        // here.
        if (AppUiHelper.isFastClick(javaClass.simpleName)) {
            return
        }
        // Matches the clicked view by comparing it with a fresh lookup of each button.
        when (view) {
            requireView().findViewById<TextView>(ViewIds.asset_deposit) -> {
                FragmentNavigator.instance.showUsdWithdrawOrDeposit(true)
            }
            requireView().findViewById<TextView>(ViewIds.asset_withdraw) -> {
                // Withdraw is gated by showSwitchTip like the first two tabs; deposit and transfer
                // are not.
                if (AppUtils.instance.showSwitchTip()) return
                FragmentNavigator.instance.showUsdWithdrawOrDeposit(false)
            }
            requireView().findViewById<TextView>(ViewIds.asset_transfer) -> {
                FragmentNavigator.instance.showCoinTransfer()
            }
            requireView().findViewById<RelativeLayout>(ViewIds.asset_bonus) -> {
                BonusDialog().show()
            }

            requireView().findViewById<ImageView>(ViewIds.asset_help) -> {
                // Experience logins open one help article, and every other session opens the
                // collateral trading section. Both are built on helpUrl with the help title.
                if (AppSession.isExpeLoggedIn) {
                    FragmentNavigator.instance.showWebView(
                        AppUiHelper.helpUrl + "/articles/360059155772-Welcome-Account-Terms-Conditions",
                        AppUiHelper.getText(R.string.help)
                    )
                } else {
                    FragmentNavigator.instance.showWebView(
                        AppUiHelper.helpUrl + "/sections/360008593052-Crypto-Collateral-Trading",
                        AppUiHelper.getText(R.string.help)
                    )
                }
            }
            requireView().findViewById<ImageView>(ViewIds.asset_balance_hide) -> {
                // The icon's activated state drives the hidden flag: it is toggled here, stored in
                // AppSession, and pushed to the header and the sub-pages.
                view.isActivated = !view.isActivated
                AppSession.isValueHidden = view.isActivated
                applyBalanceHidden(view.isActivated)
            }
        }
    }

    override fun onEvent(data: Any?) {
        when (data) {
            is EmptyModelL, is OperationResult -> {
                requireView().findViewById<TextView>(ViewIds.asset_balance).text = "--"
                updateBalanceToggle()
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // Only the fragment AppUiHelper marks as current refreshes, so this does nothing while
        // another screen is in front.
        if (AppUiHelper.currentFragment != this) return
        requireView().findViewById<MexViewPager>(ViewIds.asset_viewpager)
            .setScroll(!AppSession.isDemoOrExpeLoggedIn)
        updateTotalBalance()
        updateBalanceToggle()
        // DataLoader.onStart is followed immediately by DataLoader.onStop here.
        DataLoader.onStart()
        DataLoader.onStop()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The top margin is applied to the root container before initViews sets up the children.
        applyTopMargin(requireView().findViewById<LinearLayout>(ViewIds.asset_coordinator))
        initViews()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
