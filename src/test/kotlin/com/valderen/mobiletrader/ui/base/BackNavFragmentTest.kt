/*
 * Tests the pages' shared title bar and their page counter, on the About page opened through the
 * app's own tabs. A fresh app is started and its walk-through skipped before each test, and closed
 * after each, while one server serves the whole class.
 */
package com.valderen.mobiletrader.ui.base

import android.widget.TextView
import com.valderen.mobiletrader.AppLaunch
import com.valderen.mobiletrader.R
import com.valderen.mobiletrader.account.Steps
import com.valderen.mobiletrader.ui.fragment.AboutFragment
import com.valderen.mobiletrader.util.FragmentUtil
import org.junit.After
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The title bar and paging of the pages, in the app started from its launcher (the shared search bar: KycFormTest). */
@RunWith(RobolectricTestRunner::class)
class BackNavFragmentTest {

    @Before
    fun launch() {
        // The walk-through shows first on a fresh start, so it is skipped before the tabs can be
        // tapped.
        Steps.started()
        Steps.tap(R.id.walk_skip)
    }

    @After
    fun close() = Steps.closed()

    /** Account tab → Settings → About. */
    private fun about(): AboutFragment {
        Steps.tap(R.id.accountTab)
        Steps.tap(R.id.account_setting)
        Steps.tap(R.id.settingsAbout)
        return Steps.page()
    }

    @Test
    fun titleShowsAndBackClosesThePage() {
        val page = about()
        assertEquals(page.getString(R.string.about_us), Steps.view<TextView>(R.id.title_left).text.toString())
        Steps.tap(R.id.title_back)
        // Back must both take About off the top and mark the page itself closed.
        assertFalse(FragmentUtil.top is AboutFragment)
        assertTrue(page.isPageClosed())
    }

    @Test
    fun aFailedPageIsAskedForAgainUntilThePageCloses() {
        val page = about()
        // Two next pages from the first put the counter at 3, so one load error steps it back to
        // 2.
        page.nextPage()
        page.nextPage()
        page.onLoadError()
        assertEquals(2, page.pageNumber)
        // Two more errors still leave 1, not 0: a failed first page is asked for again, not
        // stepped below.
        page.onLoadError()
        page.onLoadError()
        assertEquals(1, page.pageNumber)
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
