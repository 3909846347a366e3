package com.valderen.mobiletrader.ui.base

import android.os.Looper
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.valderen.mobiletrader.R
import com.valderen.mobiletrader.core.AppSession
import com.valderen.mobiletrader.network.model.AccountInfo
import com.valderen.mobiletrader.network.model.BalanceInfo
import com.valderen.mobiletrader.ui.activity.MainActivity
import com.valderen.mobiletrader.ui.fragment.AboutFragment
import com.valderen.mobiletrader.ui.fragment.CoinListFragment
import com.valderen.mobiletrader.util.FragmentNavigator
import com.valderen.mobiletrader.util.FragmentUtil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The title bar, paging and shared search bar of the pages, in the running app. */
@RunWith(RobolectricTestRunner::class)
class BackNavFragmentTest {

    private lateinit var activity: MainActivity

    @Before
    fun launch() {
        activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        idle()
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    @Test
    fun titleShowsAndBackClosesThePage() {
        FragmentNavigator.showAbout()
        idle()
        val page = FragmentUtil.top as AboutFragment
        val view = page.requireView()
        assertEquals(activity.getString(R.string.about_us), view.findViewById<TextView>(R.id.title_left).text.toString())

        view.findViewById<TextView>(R.id.title_back).performClick()
        idle()
        assertFalse(FragmentUtil.top is AboutFragment)
        assertTrue(page.isPageClosed())
    }

    @Test
    fun aFailedPageIsAskedForAgainUntilThePageCloses() {
        FragmentNavigator.showAbout()
        idle()
        val page = FragmentUtil.top as AboutFragment
        page.nextPage()
        page.nextPage()
        page.onLoadError()
        assertEquals(2, page.pageNumber)
        page.onLoadError()
        page.onLoadError()
        assertEquals(1, page.pageNumber)

        page.nextPage()
        page.requestPage()
        idle()
        page.onLoadError()
        assertEquals(2, page.pageNumber)
    }

    @Test
    fun searchBarTextFiltersTheList() {
        AppSession.contractAccountInfo = AccountInfo().apply {
            balance = listOf("BTC", "BCH", "ETH").map { name ->
                BalanceInfo().apply { tokenId = name; tokenName = name; canWithdraw = true }
            }
        }
        FragmentUtil.add(CoinListFragment())
        idle()
        val view = FragmentUtil.top!!.requireView()
        val list = view.findViewById<RecyclerView>(R.id.coinList)
        assertEquals(3, list.adapter!!.itemCount)

        view.findViewById<EditText>(R.id.search_input).setText("b")
        idle()
        assertEquals(2, list.adapter!!.itemCount)
        view.findViewById<EditText>(R.id.search_input).setText("")
        idle()
        assertEquals(3, list.adapter!!.itemCount)
    }
}
