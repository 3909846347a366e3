package com.valderen.mobiletrader.ui.fragment

import android.content.Context
import android.os.Bundle
import android.os.Parcelable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.FragmentStatePagerAdapter
import androidx.viewpager.widget.ViewPager
import com.valderen.mobiletrader.R
import com.valderen.mobiletrader.adapter.BannerImgAdapter
import com.valderen.mobiletrader.common.AppUiHelper
import com.valderen.mobiletrader.core.AppSession
import com.valderen.mobiletrader.core.DataLoader
import com.valderen.mobiletrader.event.CountHolderQ
import com.valderen.mobiletrader.event.HomeTabsEvent
import com.valderen.mobiletrader.event.OperationResult
import com.valderen.mobiletrader.network.model.WSBHEXResult
import com.valderen.mobiletrader.network.model.WSResult
import com.valderen.mobiletrader.network.result.BannerResult
import com.valderen.mobiletrader.network.result.MexCallBack
import com.valderen.mobiletrader.network.result.NoticeResult
import com.valderen.mobiletrader.network.result.Response
import com.valderen.mobiletrader.ui.base.BaseFragment
import com.valderen.mobiletrader.ui.widget.HomeTabTitleTv
import com.valderen.mobiletrader.ui.widget.MexViewPager
import com.valderen.mobiletrader.util.AppUtils
import com.valderen.mobiletrader.util.FragmentNavigator
import com.youth.banner.Banner
import com.youth.banner.indicator.CircleIndicator
import com.youth.banner.listener.OnBannerListener
import net.lucode.hackware.magicindicator.MagicIndicator
import net.lucode.hackware.magicindicator.ViewPagerHelper
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator

/**
 * The first tab: the notices and services entries, the banner, and one HomeSubFragment per home
 * tab (0 = positions, 1 = watchlist, then the categories DataLoader got from the server).
 */
class HomeFragment : BaseFragment() {
    /** The tab on screen. Only the HomeSubFragment whose tabType equals it subscribes to quotes. */
    var selectedIndex = 0
        private set

    /** Order of the asset lists: 0 as served, 1 change descending, 2 change ascending, 3 by name. */
    var sortMode = 0
        private set

    private val subFragments = arrayListOf<HomeSubFragment>()
    private val titles = arrayListOf<String>()
    private var titleAdapter: CommonNavigatorAdapter? = null
    private var notices: MutableList<NoticeResult.Notices> = mutableListOf()
    private var banners: List<BannerResult.Banners> = listOf()

    /**
     * Selects a tab. The pager moves on the next main-loop turn, because sub-pages set this while
     * the pager is still adding them.
     */
    var pagerItem: Int
        get() = selectedIndex
        set(value) {
            AppSession.mainHandler.post { view?.findViewById<MexViewPager>(R.id.homePager)?.currentItem = value }
        }

    override fun createView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_home, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        applyTopMargin(view.findViewById(R.id.homeTop))
        val clickKey = javaClass.simpleName
        view.findViewById<TextView>(R.id.homeNotice).apply {
            text = AppUiHelper.getText(R.string.announcement)
            setOnClickListener {
                if (!AppUiHelper.isThrottled(clickKey)) FragmentNavigator.showNoticeList(notices)
            }
        }
        view.findViewById<ImageView>(R.id.homeServices).apply {
            setImageResource(R.drawable.icon_service)
            setOnClickListener {
                if (!AppUiHelper.isThrottled(clickKey)) FragmentNavigator.showServices()
            }
        }
        view.findViewById<Banner<String, BannerImgAdapter>>(R.id.homeBanner).apply {
            setIndicator(CircleIndicator(mainActivity))
            addBannerLifecycleObserver(viewLifecycleOwner)
        }
        view.findViewById<TextView>(R.id.homeSortName).setOnClickListener { applySortMode(if (sortMode == 3) 0 else 3) }
        view.findViewById<TextView>(R.id.homeSortChange).setOnClickListener {
            applySortMode(if (sortMode == 1) 2 else if (sortMode == 2) 0 else 1)
        }
        showSortMode()
        setupTabs(view)
        // Tabs load once per process; after a language change the list is empty and is fetched again.
        if (DataLoader.homeTabs.isEmpty()) DataLoader.loadHomeTabs() else addCategoryTabs()
        loadNotices()
        loadBannerDefault()
    }

    private fun setupTabs(view: View) {
        subFragments.clear()
        titles.clear()
        subFragments.add(HomeSubFragment(0, this, ""))
        titles.add(AppUiHelper.getText(R.string.positions))
        subFragments.add(HomeSubFragment(1, this, ""))
        titles.add(AppUiHelper.getText(R.string.home_watchlist))
        val pager = view.findViewById<MexViewPager>(R.id.homePager)
        pager.adapter = object : FragmentStatePagerAdapter(childFragmentManager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
            override fun getCount() = subFragments.size
            override fun getItem(position: Int) = subFragments[position]
            // Pages always come from subFragments; no page state is kept.
            override fun saveState(): Parcelable? = null
            override fun restoreState(state: Parcelable?, loader: ClassLoader?) {}
        }
        pager.addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
            override fun onPageSelected(position: Int) {
                subFragments.getOrNull(selectedIndex)?.stopRefresh()
                selectedIndex = position
                // The positions tab has no asset list to sort.
                view.findViewById<View>(R.id.homeSortBar).visibility = if (position > 0) View.VISIBLE else View.GONE
                subFragments.getOrNull(position)?.onTabShown()
            }
        })
        val navigator = CommonNavigator(mainActivity)
        titleAdapter = object : CommonNavigatorAdapter() {
            override fun getCount() = titles.size
            override fun getTitleView(context: Context, position: Int): IPagerTitleView {
                return HomeTabTitleTv(mainActivity).apply {
                    textSize = 15f
                    normalColor = AppUiHelper.getColor(R.color.grey9)
                    selectedColor = AppUiHelper.accentColor
                    text = titles[position]
                    setOnClickListener { pager.currentItem = position }
                }
            }

            override fun getIndicator(context: Context): IPagerIndicator {
                return LinePagerIndicator(mainActivity).apply {
                    mode = LinePagerIndicator.MODE_EXACTLY
                    lineHeight = AppUiHelper.dpToPxInt(2).toFloat()
                    lineWidth = AppUiHelper.dpToPxInt(20).toFloat()
                    roundRadius = AppUiHelper.dpToPxInt(2).toFloat()
                    setColors(AppUiHelper.accentColor)
                }
            }
        }
        navigator.adapter = titleAdapter
        val indicator = view.findViewById<MagicIndicator>(R.id.homeIndicator)
        indicator.navigator = navigator
        ViewPagerHelper.bind(indicator, pager)
    }

    /** Adds one tab per home category from DataLoader, once, after the positions and watchlist tabs. */
    private fun addCategoryTabs() {
        val pager = view?.findViewById<MexViewPager>(R.id.homePager) ?: return
        if (subFragments.size > 2) return
        DataLoader.homeTabs.forEachIndexed { index, tab ->
            subFragments.add(HomeSubFragment(index + 2, this, tab.lanKey))
            titles.add(AppUiHelper.localizeCategory(tab.lanKey))
        }
        pager.adapter?.notifyDataSetChanged()
        // Every tab's page stays, as in MainActivity's and AssetFragment's pagers: a page dropped and added again would
        // stay detached (BaseFragment.onDetach) and drop its list's answers.
        pager.offscreenPageLimit = subFragments.size
        titleAdapter?.notifyDataSetChanged()
    }

    private fun applySortMode(mode: Int) {
        sortMode = mode
        showSortMode()
        // The other tabs re-sort on their own once shown.
        subFragments.getOrNull(selectedIndex)?.sortAndRefresh()
    }

    private fun showSortMode() {
        val name = requireView().findViewById<TextView>(R.id.homeSortName)
        val change = requireView().findViewById<TextView>(R.id.homeSortChange)
        name.text = AppUiHelper.getText(R.string.home_sort_name) + if (sortMode == 3) " ↑" else ""
        change.text = AppUiHelper.getText(R.string.home_sort_change) + when (sortMode) {
            1 -> " ↓"
            2 -> " ↑"
            else -> ""
        }
        name.setTextColor(if (sortMode == 3) AppUiHelper.accentColor else AppUiHelper.getColor(R.color.grey9))
        change.setTextColor(if (sortMode == 1 || sortMode == 2) AppUiHelper.accentColor else AppUiHelper.getColor(R.color.grey9))
    }

    /** Keeps the notices for the list screen and shows the newest one in the notice entry. */
    private fun loadNotices() {
        NoticeResult.getResponse(object : MexCallBack {
            override fun onFailure(e: Exception) {}

            override fun onResponse(response: Response) {
                if (!AppUiHelper.handleResponse(response)) return
                val list = (response as? NoticeResult)?.data ?: return
                notices = list.toMutableList()
                val newest = list.firstOrNull()?.notice
                if (!newest.isNullOrEmpty()) view?.findViewById<TextView>(R.id.homeNotice)?.text = newest
            }
        })
    }

    /** Loads the banners; the banner stays hidden while the server has none. */
    fun loadBannerDefault() {
        BannerResult.getResponse(object : MexCallBack {
            override fun onFailure(e: Exception) {}

            override fun onResponse(response: Response) {
                if (!AppUiHelper.handleResponse(response)) return
                val list = (response as? BannerResult)?.data ?: return
                val banner = view?.findViewById<Banner<String, BannerImgAdapter>>(R.id.homeBanner) ?: return
                banners = list
                banner.visibility = if (list.isEmpty()) View.GONE else View.VISIBLE
                banner.setAdapter(BannerImgAdapter(list.map { it.img ?: "" }, OnBannerListener<String> { _, position ->
                    // A banner without a link opens the asset it names (aid), if any.
                    val url = banners.getOrNull(position)?.url
                    val aid = banners.getOrNull(position)?.aid
                    if (!url.isNullOrEmpty()) FragmentNavigator.showWebView(url)
                    else if (!aid.isNullOrEmpty()) FragmentNavigator.showAssetDetail(aid)
                }))
            }
        })
    }

    /** Back to the first tab, the positions. */
    fun scrollToPositionsTab() {
        pagerItem = 0
    }

    // Quotes and subscriptions go to the tab on screen.
    override fun requestData() {
        subFragments.getOrNull(selectedIndex)?.requestData()
    }

    override fun onPageVisible() {
        subFragments.getOrNull(selectedIndex)?.onPageVisible()
    }

    override fun onWsData(data: WSResult) {
        subFragments.getOrNull(selectedIndex)?.onWsData(data)
    }

    override fun onBhexData(data: WSBHEXResult) {
        subFragments.getOrNull(selectedIndex)?.onBhexData(data)
    }

    override fun onEvent(event: Any?) {
        if (event is HomeTabsEvent) addCategoryTabs()
        // Services' "positions" entry asks for the positions tab.
        if (event is CountHolderQ) mainActivity.resetToHome()
        // A forced logout (AppSession.postError: the server ended the session) says why, offering Sign in / Contact us.
        if (event is OperationResult && event.success) AppUtils.showErrorDialog(event.msg, event.code)
    }
}
