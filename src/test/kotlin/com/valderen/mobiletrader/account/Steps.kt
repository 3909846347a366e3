package com.valderen.mobiletrader.account

import android.os.Looper
import android.os.SystemClock
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import com.valderen.mobiletrader.AppLaunch
import com.valderen.mobiletrader.R
import com.valderen.mobiletrader.core.AppSession
import com.valderen.mobiletrader.event.OperationResult
import com.valderen.mobiletrader.ui.activity.MainActivity
import com.valderen.mobiletrader.ui.base.BaseFragment
import com.valderen.mobiletrader.ui.fragment.LoginFragment
import com.valderen.mobiletrader.util.FragmentUtil
import org.junit.Assert.assertTrue
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.time.Duration

/** The user's steps on the start, login and account pages: taps, typing, the page on top, the toast shown. */
object Steps {
    /** The app started from its launcher, logged out (a run before it closed, its user logged out), up to its first page. */
    fun started() {
        loggedOut()
        // Robolectric's clock starts again with each test; the app's double-tap guards remember the last test's taps.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(maxOf(0, clock - SystemClock.uptimeMillis()) + 2_000))
        AppLaunch.start()
        assertTrue(AppLaunch.runUntil(20_000) { (AppLaunch.top as? MainActivity)?.let { FragmentUtil.top != null } == true })
    }

    private var clock = 0L

    /** The app closed at the end of a test. */
    fun closed() {
        clock = SystemClock.uptimeMillis()
        AppLaunch.close()
    }

    /** The user logs out (the app's own logout; the Log out page has its own test) and the app gets its guest token. */
    fun loggedOut() {
        if (!AppSession.isLoggedIn) return
        AppSession.logout(OperationResult())
        assertTrue(AppLaunch.runUntil(10_000) { !AppSession.isLoggedIn && !AppSession.user.token.isNullOrEmpty() })
    }

    /** The page on top once it is a [T] (the app gets up to 10 s to open it). */
    inline fun <reified T : BaseFragment> page(): T {
        assertTrue("expected " + T::class.simpleName + " on top; on screen:\n" + AppLaunch.screen(),
            AppLaunch.runUntil(10_000) { FragmentUtil.top is T && FragmentUtil.top!!.view != null })
        return FragmentUtil.top as T
    }

    /** The view [id] of the page on top (or of the activity, for the tab bar). */
    fun <V : View> view(id: Int): V = FragmentUtil.top?.view?.findViewById(id) ?: AppLaunch.top!!.findViewById(id)

    /** A text field, or the edit box inside one of the app's compound fields (input row, code boxes). */
    private fun field(v: View): TextView = edit(v) ?: v as TextView

    private fun edit(v: View): EditText? =
        v as? EditText ?: (v as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { edit(g.getChildAt(it)) } }

    fun type(id: Int, text: String) = field(view(id)).setText(text)

    fun fieldText(id: Int) = field(view(id)).text.toString()

    /**
     * Taps the view [id], once reached (AppLaunch.reach; toasts shown before are forgotten), and lets the app answer,
     * past its 1.5 s double-tap guards. The user takes half a second to see what changed before a tap (the app's own
     * taps, a tab selected as its pages are rebuilt, guard the same views).
     */
    fun tap(id: Int) = tapIn(view(id))

    fun tapIn(v: View) {
        AppLaunch.reach(v)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
        ShadowToast.reset()
        check(v.performClick()) { "tap #" + v.id + "; on screen:\n" + AppLaunch.screen() }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1_500))
        AppLaunch.runUntil(300)
    }

    /** Waits until the toast [text] shows (the app's toasts share one text view). */
    fun toastShows(text: String) = AppLaunch.runUntil(10_000) { toast() == text }

    fun toast(): String? = (ShadowToast.getLatestToast()?.view as? TextView)?.text?.toString()

    fun string(id: Int): String = AppLaunch.top!!.getString(id)

    /** From the first page (the walk-through) to the login page: Skip, the Account tab, "Log in / Sign up". */
    fun loginPage(): LoginFragment {
        tap(R.id.walk_skip)
        tap(R.id.accountTab)
        tap(R.id.account_email)
        return page()
    }

    /** Fills the login page as its user does (the captcha read off its picture) and taps Log in. */
    fun logIn(email: String, password: String) {
        val login = page<LoginFragment>()
        assertTrue(AppLaunch.runUntil(10_000) { !login.verifyCode.isNullOrEmpty() })
        type(R.id.login_email, email)
        type(R.id.login_pwd, password)
        type(R.id.login_code, login.verifyCode!!)
        tap(R.id.login_go)
    }
}
