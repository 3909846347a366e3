/*
 * Drives three Account-tab pages end to end under Robolectric, against a local test server that is
 * started once for the whole class and shared by all three tests. Each test reaches its page by
 * tapping through the UI with the shared Steps and ProgramSteps helpers. Because answers arrive
 * after the taps, each test then polls with await until the result shows. Edits to the server's
 * data are made synchronized on its store, the same lock taken for reading it. After each test the
 * app is closed; the server stays up until the last test of the class.
 */
package com.valderen.mobiletrader.content

import android.content.pm.ActivityInfo
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.view.View
import android.view.ViewGroup
import android.widget.VideoView
import com.valderen.mobiletrader.AppLaunch
import com.valderen.mobiletrader.R
import com.valderen.mobiletrader.account.Steps
import com.valderen.mobiletrader.account.Steps.tap
import com.valderen.mobiletrader.account.Steps.tapIn
import com.valderen.mobiletrader.account.Steps.toast
import com.valderen.mobiletrader.account.Steps.view
import com.valderen.mobiletrader.core.AppSession
import com.valderen.mobiletrader.programs.ProgramSteps
import com.valderen.mobiletrader.programs.ProgramSteps.await
import com.valderen.mobiletrader.programs.ProgramSteps.main
import com.valderen.mobiletrader.programs.ProgramSteps.rows
import com.valderen.mobiletrader.programs.ProgramSteps.tapRow
import com.valderen.mobiletrader.programs.ProgramSteps.text
import com.valderen.mobiletrader.ui.fragment.AboutFragment
import com.valderen.mobiletrader.ui.fragment.AccSubHelpFragment
import com.valderen.mobiletrader.ui.fragment.HomeFragment
import com.valderen.mobiletrader.ui.fragment.LanguageFragment
import com.valderen.mobiletrader.ui.fragment.LoginFragment
import com.valderen.mobiletrader.ui.fragment.TutorialVideoFragment
import com.valderen.mobiletrader.ui.fragment.VideoPlayerFragment
import com.valderen.mobiletrader.ui.fragment.WebViewFragment
import com.valderen.mobiletrader.ui.widget.RTextView
import com.valderen.mobiletrader.util.FragmentUtil
import org.junit.After
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.util.Locale

/** Content pages from the Account tab: Settings → About (the update check) and Language; Help → tutorial videos. */
@RunWith(RobolectricTestRunner::class)
class ContentTest {
    @Test
    fun aboutChecksForAnUpdateAndOpensTheTerms() {
        // A newer, forced version on the server: at launch, the update dialog with its notes and no Close.
        val version = synchronized(AppLaunch.server!!.store) { AppLaunch.server!!.market.config.getAsJsonObject("version") }
        // The config is changed before signedIn, so the update check made while the app starts
        // already sees it. forceUpdate true is what the Close button check below depends on.
        synchronized(AppLaunch.server!!.store) { version.addProperty("versionCode", 2022012100); version.addProperty("forceUpdate", true) }
        ProgramSteps.signedIn()
        // Only the text after the "dialog:" marker of the screen dump is searched, so the release
        // notes must appear inside a shown dialog, not elsewhere on the page.
        await("the update dialog") { AppLaunch.screen().substringAfter("dialog:", "").contains("Bug fixes and improvements") }
        assertTrue(AppSession.isReady)
        val dialog = ShadowDialog.getLatestDialog()
        // The button is GONE, not merely INVISIBLE: a forced update leaves no way to close the
        // dialog.
        assertEquals(View.GONE, dialog.findViewById<View>(R.id.update_close).visibility)
        // Download opens the update's link in the browser.
        tapIn(dialog.findViewById(R.id.update_download))
        // Passes once any entry of AppLaunch.outside carries the update's download link as its
        // data string.
        await("the browser") { AppLaunch.outside.any { it.dataString == "https://trader.example/download/app.apk" } }
        // Dismissed by hand, since the forced dialog offers no Close button of its own.
        dialog.dismiss()
        // About checks again: the same dialog; with this build's version on the server, a toast says so.
        tap(R.id.account_setting)
        tap(R.id.settingsAbout)
        await("the about page") { FragmentUtil.top is AboutFragment }
        // The About page shows the build's version name, expected to be 3.0.4.
        assertEquals("3.0.4", view<android.widget.TextView>(R.id.aboutVersionName).text.toString())
        tap(R.id.aboutVersion)
        // The new dialog is told apart from the first by identity, because getLatestDialog keeps
        // returning the dismissed one until another opens.
        await("the update dialog") { ShadowDialog.getLatestDialog() != dialog && ShadowDialog.getLatestDialog().isShowing }
        ShadowDialog.getLatestDialog().dismiss()
        // With this versionCode and forceUpdate cleared, the next check from About must find
        // nothing newer and answer with a toast instead of a dialog.
        synchronized(AppLaunch.server!!.store) { version.addProperty("versionCode", 2022012011); version.addProperty("forceUpdate", false) }
        tap(R.id.aboutVersion)
        await("no newer version") { toast() == "You have the latest version" }

        tap(R.id.aboutTerms)
        await("the terms page") { FragmentUtil.top is WebViewFragment }
    }

    @Test
    fun aLanguageChosenIsKeptAndTheAppRedrawn() {
        // Logged out, so the Account tab leads to the Login page.
        Steps.started()
        tap(R.id.walk_skip)
        tap(R.id.accountTab)
        tap(R.id.account_setting)
        tap(R.id.settingsLanguage)
        // The Language page is kept so that, after Back, the test can check that its view was
        // destroyed by the rebuild.
        val page = FragmentUtil.top as LanguageFragment
        // Rows are found by their locale tag rather than their text, so the lookup works whatever
        // language the list is drawn in.
        tapIn(view<ViewGroup>(R.id.languageList).findViewWithTag("zh-CN"))
        // The choice is saved as soon as the row is tapped, before the page is left.
        assertEquals("zh-CN", AppSession.language)
        // The language left keeps its icon's room, blank.
        val english = view<ViewGroup>(R.id.languageList).findViewWithTag<RTextView>("en-US")
        assertEquals(Color.TRANSPARENT, (english.iconNormal as GradientDrawable).color!!.defaultColor)
        // The resources' locale changes at once, while the Language page is still on top.
        assertEquals(Locale.SIMPLIFIED_CHINESE, main.resources.configuration.locales[0])
        // Back from the page: the main activity rebuilds its pages in the new language.
        main.onBackPressed()
        // A null view on the kept page shows that the old fragment was torn down, not just hidden,
        // when the pages were rebuilt.
        await("the pages rebuilt") { page.view == null && FragmentUtil.top is HomeFragment }
        tap(R.id.accountTab)
        // Reading the rebuilt Account texts in Chinese shows the new views took the new locale's
        // strings.
        assertEquals(listOf("账户", "登录 / 注册", "设置"), listOf(text(R.id.account_title), text(R.id.account_email), text(R.id.account_setting)))
        tap(R.id.account_setting)
        assertEquals(listOf("设置", "语言"), listOf(text(R.id.title_left), text(R.id.settingsLanguage)))
        main.onBackPressed()
        tap(R.id.account_email)
        Steps.page<LoginFragment>()
        assertEquals(listOf("登录", "忘记密码？", "注册"), listOf(text(R.id.login_go), text(R.id.login_forgot), text(R.id.login_sign_up)))
        // English again: the pages are rebuilt in English.
        main.onBackPressed()
        tap(R.id.account_setting)
        tap(R.id.settingsLanguage)
        tapIn(view<ViewGroup>(R.id.languageList).findViewWithTag("en-US"))
        main.onBackPressed()
        // The wait also reads the title in English, so it fails if the fragments were rebuilt but
        // still in Chinese.
        await("the pages rebuilt in English") { FragmentUtil.top is HomeFragment && text(R.id.account_title) == "Account" }
        tap(R.id.accountTab)
        assertEquals(listOf("Log in / Sign up", "Settings"), listOf(text(R.id.account_email), text(R.id.account_setting)))
    }

    @Test
    fun helpOpensTheTutorialVideosAndPlaysOne() {
        ProgramSteps.signedIn()
        tap(R.id.account_help)
        await("the help menu") { FragmentUtil.top is AccSubHelpFragment }
        // A load that fails says so.
        AppLaunch.failing("/rest/v2/tutorialVideoInfo") {
            tap(R.id.helpVideo)
            await("the network error") { FragmentUtil.top is TutorialVideoFragment && AppLaunch.screen().contains("Network error, please try again") }
        }
        // Going back and opening the page again outside the block loads the list afresh from the
        // working endpoint.
        main.onBackPressed()
        tap(R.id.helpVideo)
        // Each category's title, then its videos.
        await("the videos") { FragmentUtil.top is TutorialVideoFragment && rows(R.id.refresh_list).size == 5 }
        assertEquals("Getting started", rows(R.id.refresh_list)[0])
        tapRow(R.id.refresh_list, 1)
        // The player's view must exist before its VideoView can be read.
        await("the player") { FragmentUtil.top is VideoPlayerFragment && FragmentUtil.top!!.view?.findViewById<View>(R.id.videoView) != null }
        // Robolectric's shadow records the path set on the VideoView without playing it.
        val path = shadowOf(view<VideoView>(R.id.videoView)).videoPath
        assertTrue(path, path.endsWith("first-trade.mp4"))
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, main.requestedOrientation)
        // The device turns as the player asks: the app and the player stay.
        AppLaunch.turnToLandscape()
        assertTrue(FragmentUtil.top is VideoPlayerFragment && !main.isFinishing)
    }

    /**
     * Runs after every test, passed or failed, so the next test starts from a closed app.
     */
    @After
    fun close() = Steps.closed()

    companion object {
        // Started once for the class, so changes to the store persist into later tests, such as
        // the version left by the About test.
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
