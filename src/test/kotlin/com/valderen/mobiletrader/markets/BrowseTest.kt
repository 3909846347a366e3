/*
 * Covers how a user finds assets: Discover, search with its history, category to exchange to asset
 * list, and the watchlist star. The class runs on a 360×1200dp screen by default, with one test
 * set back to 800dp. discover() starts from Home each time, and search() builds on discover(), so
 * every call reopens its page fresh. type() sets the search text and then runs the app clock for
 * 1.5 s, so results from that text have time to show. The star's effect is checked both on screen
 * and in the server's store, read under the store's lock.
 */
package com.valderen.mobiletrader.markets

import android.view.View
import android.webkit.WebView
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.FragmentStatePagerAdapter
import androidx.viewpager.widget.ViewPager
import com.valderen.mobiletrader.AppLaunch
import com.valderen.mobiletrader.R
import com.valderen.mobiletrader.Users
import com.valderen.mobiletrader.account.Steps
import com.valderen.mobiletrader.ui.fragment.AssetDetailFragment
import com.valderen.mobiletrader.ui.fragment.AssetLabelFragment
import com.valderen.mobiletrader.ui.fragment.AssetListFragment
import com.valderen.mobiletrader.ui.fragment.DiscoverFragment
import com.valderen.mobiletrader.ui.fragment.ExchangeFragment
import com.valderen.mobiletrader.ui.fragment.SearchFragment
import com.valderen.mobiletrader.ui.fragment.WebViewFragment
import org.junit.After
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** Discover, search, the exchange and category lists, the watchlist star and the news from Discover. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h1200dp")
class BrowseTest {
    private fun discover(): DiscoverFragment {
        Ui.home()
        Ui.tab(R.id.discoverTab)
        // The page type is taken from the declared return type.
        return Steps.page()
    }

    private fun search(): SearchFragment {
        discover()
        Ui.tap(Ui.find<View>(R.id.discoverSearch)!!)
        return Steps.page()
    }

    private fun type(text: String) {
        Ui.find<EditText>(R.id.search_input)!!.setText(text)
        // Always advances 1,500 ms of app time, even if results appear sooner.
        AppLaunch.runUntil(1_500)
    }

    /** The names listed by the page on top (result rows, category lists). */
    private fun listed() = Ui.texts(R.id.item_category_title)

    @Test
    @Config(qualifiers = "w360dp-h800dp")
    fun discoverOpensPopularAssetsCategoriesAndNews() {
        Ui.start()
        discover()
        // All five news rows are laid out, the last too.
        Ui.waitFor("popular assets, categories and news") {
            // Waits for all three sections (a popular asset, a category and a news headline)
            // before tapping.
            Ui.textView("XAUUSD") != null && Ui.textView("Commodities") != null && Ui.textView("Bitcoin volatility picks up after quiet week") != null
        }
        Ui.tap("XAUUSD")
        assertEquals("Gold", Steps.page<AssetDetailFragment>().requireView().findViewById<TextView>(R.id.title_left).text.toString())

        discover()
        // A category whose assets fail to load says so.
        AppLaunch.failing("/rest/v1/getAssetListByCate") {
            Ui.tap("Commodities")
            Steps.page<AssetLabelFragment>()
            assertTrue(Steps.toastShows(Steps.string(R.string.network_error)))
        }
        discover()
        Ui.tap("Commodities")
        Steps.page<AssetLabelFragment>()
        // The exact list: the category holds just these two assets, in this order.
        Ui.waitFor("the category's assets") { Ui.texts(R.id.item_watch_list_name) == listOf("XAUUSD", "USOIL") }
        // The title shows the category name and its asset count on two lines.
        assertEquals("Commodities\n2 Assets", Ui.find<TextView>(R.id.title_left)!!.text.toString())

        discover()
        Ui.tap("Oil slips on rising inventories")
        Steps.page<WebViewFragment>()
        Ui.waitFor("the article") { Ui.find<WebView>(R.id.webviewView)?.url == "https://news.example/commodities/oil-inventories" }
    }

    @Test
    fun searchListsMatchesAndKeepsTheOpenedOneInHistory() {
        Ui.start()
        search()
        // "gold" finds XAUUSD though the text is not part of the symbol, while "usdj" matches a
        // symbol prefix.
        type("gold")
        assertEquals(listOf("XAUUSD"), listed())
        type("usdj")
        assertEquals(listOf("USDJPY"), listed())
        // An empty keyword hides the results and shows the categories again.
        type("")
        assertTrue(Ui.texts().contains("Stocks"))
        assertFalse(listed().contains("USDJPY"))

        type("usdj")
        Ui.tap("USDJPY")
        // Opening a result records it in the search history; the test then leaves that page again.
        Steps.page<AssetDetailFragment>().requestPage()
        Steps.page<SearchFragment>()
        type("")
        // With the text empty, the history shows USDJPY as its first entry.
        assertEquals("USDJPY", Ui.texts(R.id.item_asset_type_name).first())
        // Tapping a history entry puts it back in the input and searches it again.
        Ui.tap(Ui.texts(R.id.item_asset_type_name).first())
        AppLaunch.runUntil(1_500)
        assertEquals("USDJPY", Ui.find<EditText>(R.id.search_input)!!.text.toString())
        assertEquals(listOf("USDJPY"), listed())
    }

    @Test
    fun categoriesOpenTheirExchangesAndAssetLists() {
        Ui.start()
        search()
        Ui.waitFor("the categories") { Ui.textView("Stocks") != null }
        Ui.tap("Stocks")
        Steps.page<ExchangeFragment>()
        // Stocks has exchanges, so it opens the exchange page first.
        Ui.waitFor("the exchanges") { listed() == listOf("NASDAQ", "NYSE") }
        Ui.tap("NASDAQ")
        Steps.page<AssetListFragment>()
        Ui.waitFor("NASDAQ's assets") { listed() == listOf("AAPL", "MSFT") }

        // A category without exchanges opens its list directly.
        search()
        Ui.waitFor("the categories") { Ui.textView("Forex") != null }
        Ui.tap("Forex")
        Steps.page<AssetListFragment>()
        Ui.waitFor("Forex's assets") { listed() == listOf("EURUSD", "GBPUSD", "USDJPY") }
        Ui.tap("GBPUSD")
        Steps.page<AssetDetailFragment>()
    }

    @Test
    fun starTogglesTheWatchlistShownOnHome() {
        Ui.start()
        val email = Users.signIn()
        val star = starOf("GBPUSD")
        Ui.tap(star)
        // The star's activated state follows the change, once the add toast shows.
        Ui.waitFor("added") { Steps.toast() == Steps.string(R.string.watchlist_add) && star.isActivated }
        // Exactly one id is on the user's watch list after adding this asset.
        assertEquals(setOf("1002"), watched(email))

        val home = Ui.home()
        Ui.tap("Watchlist")
        // Home's pager page 1 is the Watchlist tab, read through the pager's adapter.
        val page = (home.requireView().findViewById<ViewPager>(R.id.homePager).adapter as FragmentStatePagerAdapter).getItem(1).requireView()
        Ui.waitFor("GBPUSD on the watchlist tab") { Ui.texts(R.id.item_watch_list_name, page) == listOf("GBPUSD") }

        // starOf reopens the Forex list, so the star's state must come back from the reload, not
        // from the row tapped earlier.
        val again = starOf("GBPUSD")
        assertTrue(again.isActivated)
        Ui.tap(again)
        Ui.waitFor("removed") { Steps.toast() == Steps.string(R.string.watchlist_remove) && !again.isActivated }
        assertEquals(emptySet<String>(), watched(email))
    }

    /** The star of [name]'s row in the Forex list (Discover, search, Forex). */
    private fun starOf(name: String): View {
        search()
        Ui.waitFor("the categories") { Ui.textView("Forex") != null }
        Ui.tap("Forex")
        Steps.page<AssetListFragment>()
        Ui.waitFor("Forex's assets") { listed().contains(name) }
        // The row is the name's grandparent view, and the star is looked up inside that row.
        val row = Ui.textView(name)!!.parent.parent as View
        return row.findViewById(R.id.item_category_more)
    }

    /**
     * The watched ids are read from the server's store as a set, under the store's lock.
     */
    private fun watched(email: String) = synchronized(AppLaunch.server!!.store) { AppLaunch.server!!.store.userByEmail(email)!!.real.watch.toSet() }

    @After
    fun closeApp() = Ui.close()

    companion object {
        @BeforeClass
        @JvmStatic
        fun startServer() {
            AppLaunch.startServer()
        }

        @AfterClass
        @JvmStatic
        fun stopServer() = AppLaunch.stopServer()
    }
}
