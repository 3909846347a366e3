package com.valderen.mobiletrader.ui.base

import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.valderen.mobiletrader.AppLaunch
import com.valderen.mobiletrader.R
import com.valderen.mobiletrader.ui.activity.MainActivity
import com.valderen.mobiletrader.ui.fragment.AboutFragment
import com.valderen.mobiletrader.ui.fragment.CountryListFragment
import com.valderen.mobiletrader.util.FragmentNavigator
import com.valderen.mobiletrader.util.FragmentUtil
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The title bar, paging and shared search bar of the pages, in the app started from its launcher. */
@RunWith(RobolectricTestRunner::class)
class BackNavFragmentTest {

    @Before
    fun launch() {
        AppLaunch.start()
        assertTrue(AppLaunch.runUntil(20_000) { AppLaunch.top is MainActivity })
    }

    @Test
    fun titleShowsAndBackClosesThePage() {
        FragmentNavigator.showAbout()
        AppLaunch.runUntil(500)
        val page = FragmentUtil.top as AboutFragment
        val view = page.requireView()
        assertEquals(view.context.getString(R.string.about_us), view.findViewById<TextView>(R.id.title_left).text.toString())

        view.findViewById<android.view.View>(R.id.title_back).performClick()
        AppLaunch.runUntil(500)
        assertFalse(FragmentUtil.top is AboutFragment)
        assertTrue(page.isPageClosed())
    }

    @Test
    fun aFailedPageIsAskedForAgainUntilThePageCloses() {
        FragmentNavigator.showAbout()
        AppLaunch.runUntil(500)
        val page = FragmentUtil.top as AboutFragment
        page.nextPage()
        page.nextPage()
        page.onLoadError()
        assertEquals(2, page.pageNumber)
        page.onLoadError()
        page.onLoadError()
        assertEquals(1, page.pageNumber)
    }

    @Test
    fun searchBarTextFiltersTheList() {
        FragmentNavigator.showCountryList(false, 1)
        val page = { FragmentUtil.top as? CountryListFragment }
        val rows = { page()?.view?.findViewById<RecyclerView>(R.id.countryList)?.adapter?.itemCount ?: 0 }
        assertTrue(AppLaunch.runUntil(10_000) { rows() > 2 })
        val all = rows()

        page()!!.requireView().findViewById<EditText>(R.id.search_input).setText("G")
        assertTrue(AppLaunch.runUntil(3_000) { rows() in 1 until all })
        page()!!.requireView().findViewById<EditText>(R.id.search_input).setText("")
        assertTrue(AppLaunch.runUntil(3_000) { rows() == all })
    }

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
