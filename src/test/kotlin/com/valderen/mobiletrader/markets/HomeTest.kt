/*
 * Checks Home: the market tabs and their pager, the sort header, the banner, the notices and the
 * services grid, on a 360×800dp screen against the class-wide server. The helpers read state
 * directly from views and adapters. pager() finds the ViewPager. assets() takes Asset models from
 * a tab page's WatchListAdapter. selectedTitles() treats an indicator title as selected when it is
 * drawn in the accent colour. In these tests pager page 0 is Positions, 2 is Hot, 3 is Crypto and
 * 5 is Forex.
 */
package com.valderen.mobiletrader.markets

import android.view.View
import android.webkit.WebView
import android.widget.TextView
import androidx.fragment.app.FragmentStatePagerAdapter
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.valderen.mobiletrader.AppLaunch
import com.valderen.mobiletrader.R
import com.valderen.mobiletrader.Users
import com.valderen.mobiletrader.account.Steps
import com.valderen.mobiletrader.adapter.BannerImgAdapter
import com.valderen.mobiletrader.adapter.WatchListAdapter
import com.valderen.mobiletrader.common.AppUiHelper
import com.valderen.mobiletrader.network.model.Asset
import com.valderen.mobiletrader.ui.fragment.AssetDetailFragment
import com.valderen.mobiletrader.ui.fragment.HomeFragment
import com.valderen.mobiletrader.ui.fragment.NoticeListFragment
import com.valderen.mobiletrader.ui.fragment.SearchFragment
import com.valderen.mobiletrader.ui.fragment.ServicesFragment
import com.valderen.mobiletrader.ui.fragment.StakeFragment
import com.valderen.mobiletrader.ui.fragment.WebViewFragment
import com.youth.banner.Banner
import org.junit.After
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** Home: the market tabs with their lists and sort header, the banner, the notices and the services entries. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h800dp")
class HomeTest {
    private fun pager(home: HomeFragment) = home.requireView().findViewById<ViewPager>(R.id.homePager)

    /** The asset list of the home tab [index]. */
    private fun assets(home: HomeFragment, index: Int): List<Asset> {
        val page = (pager(home).adapter as FragmentStatePagerAdapter).getItem(index).requireView()
        // Reads the adapter's items, not the rows on screen, so assets not yet laid out also
        // count.
        val adapter = page.findViewById<RecyclerView>(R.id.recyclerView).adapter as WatchListAdapter
        return adapter.items.map { it.item as Asset }
    }

    /** The tab titles shown selected (in the accent colour). */
    private fun selectedTitles(home: HomeFragment) = Ui.views(home.requireView().findViewById(R.id.homeIndicator)) {
        // Selection is judged by text colour alone; any TextView in the indicator with the accent
        // colour counts.
        it is TextView && it.currentTextColor == AppUiHelper.accentColor
    }.map { (it as TextView).text.toString() }

    @Test
    fun tabTitlesAndPagesSelectEachOtherAndListTheCategory() {
        val home = Ui.start()
        Ui.tap("Hot")
        // Tapping the Hot title moves the pager to page 2.
        assertEquals(2, pager(home).currentItem)
        assertEquals(listOf("Hot"), selectedTitles(home))
        Ui.waitFor("the Hot list") { assets(home, 2).isNotEmpty() }
        // The order the server sends, before any sort is applied.
        assertEquals(listOf("EURUSD", "XAUUSD", "US500", "BTCUSDT"), assets(home, 2).map { it.name })

        // A swipe to the Forex page selects its title; its rows show the quotes in price units.
        pager(home).currentItem = 5
        AppLaunch.runUntil(300)
        assertEquals(listOf("Forex"), selectedTitles(home))
        Ui.waitFor("the Forex list") { assets(home, 5).size == 3 }
        val page = (pager(home).adapter as FragmentStatePagerAdapter).getItem(5).requireView()
        Ui.waitFor("EURUSD's row") { Ui.texts(R.id.item_watch_list_name, page).contains("EURUSD") }
        // The price is found at the same index as the name, so both lists must come in row order.
        val price = Ui.texts(R.id.item_watch_list_value, page)[Ui.texts(R.id.item_watch_list_name, page).indexOf("EURUSD")]
        assertTrue(price, Regex("\\$1\\.\\d{5}").matches(price))

        // A tab whose page the pager passed by before it was shown lists its category too.
        Ui.scrollTo(Ui.textView("Crypto")!!)
        Ui.tap("Crypto")
        Ui.waitFor("the Crypto list") { assets(home, 3).isNotEmpty() }
    }

    @Test
    fun sortHeaderOrdersTheTabByChangeAndName() {
        val home = Ui.start()
        Ui.tap("Hot")
        Ui.waitFor("the Hot list") { assets(home, 2).size == 4 }
        val change = Ui.find<TextView>(R.id.homeSortChange)!!
        // The list is read right after each tap, before a quote can move a change.
        change.performClick()
        assertEquals("Change ↓", change.text.toString())
        // Equal to its own sorted copy, so the list is non-increasing by chpg; ties may come in
        // either order.
        assertEquals(assets(home, 2).sortedByDescending { it.chpg }, assets(home, 2))
        change.performClick()
        assertEquals("Change ↑", change.text.toString())
        assertEquals(assets(home, 2).sortedBy { it.chpg }, assets(home, 2))
        val name = Ui.find<TextView>(R.id.homeSortName)!!
        name.performClick()
        // The name sort is alphabetical, ascending.
        assertEquals(listOf("BTCUSDT", "EURUSD", "US500", "XAUUSD"), assets(home, 2).map { it.name })
        // Tapped again, the served order is back.
        name.performClick()
        assertEquals(listOf("EURUSD", "XAUUSD", "US500", "BTCUSDT"), assets(home, 2).map { it.name })
    }

    @Test
    fun noticeEntryOpensTheAnnouncements() {
        Ui.start()
        // The newest notice shows on Home itself.
        Ui.waitFor("the newest notice") { Ui.textView("Scheduled maintenance on Sunday 02:00-03:00 UTC") != null }
        Ui.tap(Ui.find<View>(R.id.homeNotice)!!)
        Steps.page<NoticeListFragment>()
        assertEquals(listOf("Scheduled maintenance on Sunday 02:00-03:00 UTC", "New: USDT deposits on the TRC20 network"),
            Ui.texts(R.id.item_notice_content))
    }

    @Test
    fun noticeListSaysWhenTheNoticesFailToLoad() {
        // The whole app start runs inside the block, so Home comes up without notices and the list
        // page must say so.
        AppLaunch.failing("/rest/v1/getNotice") {
            Ui.start()
            Ui.tap(Ui.find<View>(R.id.homeNotice)!!)
            Steps.page<NoticeListFragment>()
            Ui.waitFor("the network error") { AppLaunch.screen().contains(Steps.string(R.string.network_error)) }
        }
    }

    @Test
    fun bannerWithALinkOpensItsPage() {
        val home = Ui.start()
        val banner = home.requireView().findViewById<Banner<String, BannerImgAdapter>>(R.id.homeBanner)
        // realCount counts only the real banners, not the extra ones added for looping.
        Ui.waitFor("the banners") { banner.realCount == 2 }
        // The user swipes to the first banner, the one with a link, and taps it (the loop held, so it is at rest).
        banner.stop().setCurrentItem(1, false)
        AppLaunch.runUntil(200)
        // ViewPager2's first child is its inner RecyclerView. The holder at currentItem is the
        // page being shown.
        val shown = (banner.viewPager2.getChildAt(0) as RecyclerView).findViewHolderForAdapterPosition(banner.currentItem)!!
        Ui.tap(shown.itemView)
        Steps.page<WebViewFragment>()
        Ui.waitFor("the linked page") { Ui.find<WebView>(R.id.webviewView)?.url == "https://trader.example/promo/deposit-bonus" }
        // The other one names an asset (no link): its page.
        Ui.tap(Ui.find<View>(R.id.title_back)!!)
        banner.stop().setCurrentItem(2, false)
        AppLaunch.runUntil(200)
        Ui.tap((banner.viewPager2.getChildAt(0) as RecyclerView).findViewHolderForAdapterPosition(banner.currentItem)!!.itemView)
        Steps.page<AssetDetailFragment>()
        Ui.waitFor("the asset's page") { Ui.texts(R.id.title_left) == listOf("Gold") }
    }

    @Test
    fun servicesGridOpensEachEntrysPage() {
        val home = Ui.start()
        Users.signIn()
        Ui.tap(Ui.find<View>(R.id.homeServices)!!)
        Steps.page<ServicesFragment>()
        // On failure the message lists every text on screen.
        assertTrue(Ui.texts().toString(), Ui.texts().containsAll(listOf("Buy crypto", "Transfer", "Deposit bonus", "Staking", "Mining")))
        Ui.tap("Search assets")
        Steps.page<SearchFragment>().requestPage()
        Steps.page<ServicesFragment>()
        Ui.tap("Staking")
        Steps.page<StakeFragment>().requestPage()
        // Positions closes the grid and shows Home's positions tab.
        Steps.page<ServicesFragment>()
        Ui.tap("Positions")
        Steps.page<HomeFragment>()
        // Positions is pager page 0, and its title must be the only one selected.
        Ui.waitFor("the positions tab") { pager(home).currentItem == 0 }
        assertEquals(listOf("Positions"), selectedTitles(home))
    }

    @After
    fun closeApp() = Ui.close()

    companion object {
        @BeforeClass
        @JvmStatic
        fun startServer() {
            // One server serves all tests of the class, and closeApp closes each test's app.
            AppLaunch.startServer()
        }

        @AfterClass
        @JvmStatic
        fun stopServer() = AppLaunch.stopServer()
    }
}
