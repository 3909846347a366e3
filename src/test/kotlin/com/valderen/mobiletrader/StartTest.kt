package com.valderen.mobiletrader

import androidx.viewpager.widget.ViewPager
import com.valderen.mobiletrader.core.AppSession
import com.valderen.mobiletrader.core.DataLoader
import com.valderen.mobiletrader.ui.activity.MainActivity
import com.valderen.mobiletrader.ui.fragment.HomeFragment
import org.junit.AfterClass
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The start from the launcher against the stand-in server, as AppStart runs it. */
@RunWith(RobolectricTestRunner::class)
class StartTest {
    @Test
    fun launcherOpensHomeWithTheServersTabs() {
        AppLaunch.start()
        val home = { (AppLaunch.top as? MainActivity)?.supportFragmentManager?.fragments?.filterIsInstance<HomeFragment>()?.firstOrNull() }
        // Positions and watchlist, then one tab per category the stand-in listed.
        val shown = AppLaunch.runUntil(20_000) {
            val pages = home()?.view?.findViewById<ViewPager>(R.id.homePager)?.adapter?.count
            DataLoader.homeTabs.isNotEmpty() && pages == DataLoader.homeTabs.size + 2
        }
        assertTrue("home with the stand-in's categories; on screen:\n" + AppLaunch.screen(), shown)
        // The splash logged in as a guest before it opened MainActivity.
        assertFalse(AppSession.user.token.isNullOrEmpty())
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
