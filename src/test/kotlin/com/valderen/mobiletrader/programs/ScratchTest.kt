package com.valderen.mobiletrader.programs

import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.valderen.mobiletrader.AppLaunch
import com.valderen.mobiletrader.R
import com.valderen.mobiletrader.Users
import com.valderen.mobiletrader.ui.activity.MainActivity
import com.valderen.mobiletrader.util.FragmentNavigator
import com.valderen.mobiletrader.util.FragmentUtil
import org.junit.AfterClass
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class ScratchTest {
    fun main() = AppLaunch.top as MainActivity
    fun v(id: Int): View = AppLaunch.runUntil(700).let { FragmentUtil.top }?.view?.findViewById(id) ?: main().findViewById(id)
    fun dump(what: String) {
        AppLaunch.runUntil(2500)
        println("==== $what top=" + FragmentUtil.top + " toast=" + (ShadowToast.getLatestToast()?.view as? android.widget.TextView)?.text)
        println(AppLaunch.screen().lines().filter { !it.contains("Layout [") && !it.contains("#mainPager") }.joinToString("\n").substringAfter("#main_fragment_container"))
    }
    fun row(id: Int, i: Int) { (v(id) as RecyclerView).getChildAt(i).performClick() }
    fun back() { main().onBackPressed(); AppLaunch.runUntil(1000) }

    @Test
    fun explore() {
        AppLaunch.start()
        AppLaunch.runUntil(8000) { AppLaunch.top is MainActivity }
        AppLaunch.runUntil(2000)
        runCatching { v(R.id.walk_skip).performClick() }
        val email = Users.signIn()
        main().selectTabAt(3)
        AppLaunch.runUntil(1000)
        v(R.id.account_help).performClick()
        v(R.id.helpVideo).performClick(); dump("video")
        val rv = v(R.id.refresh_list) as RecyclerView
        println("videos: count=" + rv.adapter?.itemCount + " h=" + rv.height + " children=" + rv.childCount + " rl=" + v(R.id.refresh_layout).height)
        runCatching { rv.getChildAt(1).performClick() }.onFailure { println(it) }; dump("player")
        println("orientation=" + main().requestedOrientation + " path=" + org.robolectric.Shadows.shadowOf(v(R.id.videoView) as android.widget.VideoView).videoPath)
        back(); back(); back(); println("top " + FragmentUtil.top)
        v(R.id.account_setting).performClick(); dump("settings")
        v(R.id.settingsAbout).performClick(); dump("about")
        v(R.id.aboutVersion).performClick(); dump("version")
        back(); v(R.id.settingsLanguage).performClick(); dump("language")
        val list = v(R.id.languageList) as ViewGroup
        list.getChildAt(2).performClick(); dump("lang picked")
        back(); dump("after back")
    }

    companion object {
        @BeforeClass @JvmStatic fun startServer() { AppLaunch.startServer() }
        @AfterClass @JvmStatic fun stopServer() = AppLaunch.stopServer()
    }
}
