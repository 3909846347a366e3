package com.valderen.mobiletrader.programs

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.valderen.mobiletrader.AppLaunch
import com.valderen.mobiletrader.R
import com.valderen.mobiletrader.Users
import com.valderen.mobiletrader.account.Steps
import com.valderen.mobiletrader.ui.activity.MainActivity
import com.valderen.mobiletrader.util.FragmentUtil
import org.junit.Assert.assertTrue

/** What the programme tests do on screen: the signed-in app on its Account tab, and what a user taps and reads. */
object ProgramSteps {
    val main: MainActivity get() = AppLaunch.top as MainActivity

    /** The app started afresh (the intro skipped), a new user signed in, the Account tab tapped; the e-mail. */
    fun signedIn(): String {
        Steps.started()
        Steps.tap(R.id.walk_skip)
        val email = Users.signIn()
        Steps.tap(R.id.accountTab)
        return email
    }

    /** The view [id] on the page on top (else on the tabs), once the app has run a moment. */
    fun view(id: Int): View {
        AppLaunch.runUntil(300)
        return FragmentUtil.top?.view?.findViewById(id) ?: main.findViewById(id)
    }

    /** Taps the view [id], once reached (see Steps.tapIn). */
    fun tap(id: Int) = Steps.tapIn(view(id))

    fun text(id: Int) = (view(id) as TextView).text.toString()

    /** Taps row [i] of the list [id]. */
    fun tapRow(id: Int, i: Int) = Steps.tapIn((view(id) as RecyclerView).getChildAt(i))

    /** The texts of the list [id]'s rows, one string per row. */
    fun rows(id: Int): List<String> {
        val list = view(id) as RecyclerView
        return (0 until list.childCount).map { texts(list.getChildAt(it)) }
    }

    private fun texts(v: View): String =
        if (v is TextView) v.text.toString() else if (v is android.view.ViewGroup) (0 until v.childCount).joinToString(" ") { texts(v.getChildAt(it)) }.trim() else ""

    /** Waits until [done] holds, failing with what the screen shows. */
    fun await(what: String, ms: Long = 10_000, done: () -> Boolean) =
        assertTrue("$what; on screen:\n" + AppLaunch.screen(), AppLaunch.runUntil(ms, done))
}
