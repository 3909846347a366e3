package com.valderen.mobiletrader.markets

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.valderen.mobiletrader.AppLaunch
import com.valderen.mobiletrader.R
import com.valderen.mobiletrader.account.Steps
import com.valderen.mobiletrader.ui.activity.MainActivity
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

    /** Back to Home: the pages opened since closed and the Home tab tapped. */
    fun home(): HomeFragment {
        FragmentUtil.popToHome()
        tab(R.id.homeTab)
        return homeShown()
    }

    private fun homeShown(): HomeFragment {
        waitFor("home tabs") { FragmentUtil.top is HomeFragment && textView("US") != null }
        return FragmentUtil.top as HomeFragment
    }

    /** Taps a tab of MainActivity's bottom bar (its taps are 400 ms apart at least). */
    fun tab(id: Int) {
        AppLaunch.runUntil(500)
        main.findViewById<View>(id).performClick()
        AppLaunch.runUntil(500)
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

    fun textView(text: String, root: View = screen) = views(root) { it is TextView && it.text.toString() == text }.firstOrNull() as TextView?

    fun texts(root: View = screen) = views(root) { it is TextView }.map { (it as TextView).text.toString() }

    /** The texts of the shown views with [id] under [root]. */
    fun texts(id: Int, root: View = screen) = views(root) { it.id == id }.map { (it as TextView).text.toString() }

    /** Taps the shown text (the nearest view holding it that takes taps) and lets the app answer. */
    fun tap(text: String, root: View = screen) {
        var v: View? = textView(text, root) ?: throw AssertionError("no \"$text\" on screen:\n" + AppLaunch.screen())
        while (v != null && !v.hasOnClickListeners()) v = v.parent as? View
        tap(v!!)
    }

    fun tap(v: View) {
        // Past the app's 700 ms double-tap guards since the last tap.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(800))
        assertTrue("tap; on screen:\n" + AppLaunch.screen(), v.performClick())
        AppLaunch.runUntil(800)
    }

    fun waitFor(what: String, ms: Long = 15_000, done: () -> Boolean) =
        assertTrue("$what; on screen:\n" + AppLaunch.screen(), AppLaunch.runUntil(ms, done))
}
