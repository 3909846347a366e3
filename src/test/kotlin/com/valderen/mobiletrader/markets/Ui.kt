package com.valderen.mobiletrader.markets

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Rect
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.FragmentStatePagerAdapter
import androidx.viewpager.widget.ViewPager
import com.valderen.mobiletrader.AppLaunch
import com.valderen.mobiletrader.R
import com.valderen.mobiletrader.account.Steps
import com.valderen.mobiletrader.ui.activity.MainActivity
import com.valderen.mobiletrader.ui.fragment.AssetDetailFragment
import com.valderen.mobiletrader.ui.fragment.HomeFragment
import com.valderen.mobiletrader.ui.fragment.WalkThroughFragment
import com.valderen.mobiletrader.util.FragmentUtil
import org.junit.Assert.assertTrue
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** The market tests' steps: Home, the page on top, what it shows, taps as the user makes them, waits. */
internal object Ui {
    val main get() = AppLaunch.top as MainActivity

    /** The app from its launcher, logged out, the walk-through skipped: Home. */
    fun start(): HomeFragment {
        Steps.started()
        Steps.page<WalkThroughFragment>()
        Steps.tap(R.id.walk_skip)
        return homeShown()
    }

    /** Ends a test: the app closes, so the next test's start is a first one. */
    fun close() = Steps.closed()

    /** Back to Home: the walk-through skipped if it shows, the pages opened since closed and the Home tab tapped. */
    fun home(): HomeFragment {
        if (FragmentUtil.top is WalkThroughFragment) tap(find<View>(R.id.walk_skip)!!)
        FragmentUtil.popToHome()
        tab(R.id.homeTab)
        return homeShown()
    }

    private fun homeShown(): HomeFragment {
        waitFor("home tabs") { FragmentUtil.top is HomeFragment && textView("US") != null }
        return FragmentUtil.top as HomeFragment
    }

    /** Taps a tab of MainActivity's bottom bar (its taps are 400 ms apart at least). */
    fun tab(id: Int) = tap(main.findViewById<View>(id))

    /** The asset [name]'s page, from its row in Home's list [tab]: the tab's title and the row scrolled to and tapped. */
    fun asset(tab: String, name: String): AssetDetailFragment {
        val home = home()
        scrollTo(textView(tab)!!)
        tap(tab)
        val page = { listPage(home) }
        waitFor("$name in $tab") { textView(name, page()) != null }
        scrollTo(textView(name, page())!!)
        tap(name, page())
        return Steps.page()
    }

    /** The list that Home's pager shows, of the tab selected. */
    fun listPage(home: HomeFragment): View =
        home.requireView().findViewById<ViewPager>(R.id.homePager).let { (it.adapter as FragmentStatePagerAdapter).getItem(it.currentItem).requireView() }

    /** The user scrolls the lists and pages that hold [v] until it shows whole; returns [v]. */
    fun scrollTo(v: View): View {
        v.requestRectangleOnScreen(Rect(0, 0, v.width, v.height), true)
        frames(300)
        return v
    }

    /** Where the user looks: the page on top, or the activity while none is. */
    val screen: View get() = FragmentUtil.top?.view ?: AppLaunch.top!!.window.decorView

    fun <T : View> find(id: Int, root: View = screen): T? = root.findViewById(id)

    /** The shown views under [root] matching [test], in layout order. */
    fun views(root: View = screen, test: (View) -> Boolean): List<View> {
        val out = ArrayList<View>()
        fun walk(v: View) {
            if (!v.isShown) return
            if (test(v)) out += v
            if (v is ViewGroup) for (i in 0 until v.childCount) walk(v.getChildAt(i))
        }
        walk(root)
        return out
    }

    /** The shown text view with [text] under [root], one on screen first. */
    fun textView(text: String, root: View = screen) =
        views(root) { it is TextView && it.text.toString() == text }.sortedBy { !AppLaunch.onScreen(it) }.firstOrNull() as TextView?

    fun texts(root: View = screen) = views(root) { it is TextView }.map { (it as TextView).text.toString() }

    /** The texts of the shown views with [id] under [root]. */
    fun texts(id: Int, root: View = screen) = views(root) { it.id == id }.map { (it as TextView).text.toString() }

    /** Taps the shown text (the nearest view holding it that takes taps) and lets the app answer. */
    fun tap(text: String, root: View = screen) {
        val t = textView(text, root) ?: throw AssertionError("no \"$text\" on screen:\n" + AppLaunch.screen())
        var v: View? = t
        while (v != null && !v.hasOnClickListeners()) v = v.parent as? View
        tap(v!!, t)
    }

    /** Taps [v] once [at] (the part of it under the finger) shows (AppLaunch.reach), and lets the app answer. */
    fun tap(v: View, at: View = v) {
        AppLaunch.reach(at)
        // Past the app's 700 ms double-tap guards since the last tap.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(800))
        assertTrue("tap; on screen:\n" + AppLaunch.screen(), v.performClick())
        frames(800)
    }

    /** Lets the app run [ms] while its window draws frames, as a screen does: pagers and tab rows scroll as they are drawn. */
    fun frames(ms: Long) = AppLaunch.runUntil(ms) {
        AppLaunch.top?.window?.decorView?.let { it.draw(Canvas(Bitmap.createBitmap(maxOf(1, it.width), maxOf(1, it.height), Bitmap.Config.ARGB_8888))) }
        false
    }

    fun waitFor(what: String, ms: Long = 15_000, done: () -> Boolean) =
        assertTrue("$what; on screen:\n" + AppLaunch.screen(), AppLaunch.runUntil(ms, done))
}
