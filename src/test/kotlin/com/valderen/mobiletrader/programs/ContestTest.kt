/*
 * Tests the contest page on the demo account. Failed loads of the list and of the sign-up each
 * show a toast. The three cards show ongoing, upcoming and completed states, and signing up turns
 * the second card to "Registered" and records contest C2 for the demo user on the server's store.
 * The second test shifts the server clock with clockShift, so the upcoming contest's countdown
 * ends within the wait and its card switches to running. leave() after each test puts the clock
 * back and closes the app.
 */
package com.valderen.mobiletrader.programs

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.valderen.mobiletrader.AppLaunch
import com.valderen.mobiletrader.R
import com.valderen.mobiletrader.account.Steps
import com.valderen.mobiletrader.account.Steps.tap
import com.valderen.mobiletrader.account.Steps.tapIn
import com.valderen.mobiletrader.core.AppSession
import com.valderen.mobiletrader.server.DAY
import com.valderen.mobiletrader.server.clockShift
import com.valderen.mobiletrader.server.now
import com.valderen.mobiletrader.programs.ProgramSteps.await
import com.valderen.mobiletrader.programs.ProgramSteps.rows
import com.valderen.mobiletrader.programs.ProgramSteps.view
import com.valderen.mobiletrader.ui.fragment.ContestFragment
import com.valderen.mobiletrader.util.FragmentUtil
import org.junit.After
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Trading contest: Account "Demo" tab, then "Contest" → ContestFragment; sign-up from its card. */
@RunWith(RobolectricTestRunner::class)
class ContestTest {
    @Test
    fun contestCardsShowTheirStateAndTheDemoUserSignsUp() {
        val email = ProgramSteps.signedIn()
        tap(R.id.account_demo)
        // The contest tab is opened only after the demo login has finished.
        await("the demo account") { AppSession.isDemoLoggedIn() }
        // A list that fails to load says so.
        AppLaunch.failing("/rest/v1/getAllActivity") {
            tap(R.id.account_contest)
            await("the failure toast") { Steps.toast() == Steps.string(R.string.network_error) }
        }
        // Goes back from where the failed load left the app, so the tap below opens the contest
        // page again and loads the list.
        AppLaunch.top!!.onBackPressed()
        tap(R.id.account_contest)
        val list = view(R.id.contest_recycler) as RecyclerView
        // itemCount counts all three cards, laid out or not, but rows() reads only the laid-out
        // children. That is why the list is scrolled to position 2 before the past contest is
        // checked.
        await("the contest cards") { FragmentUtil.top is ContestFragment && list.adapter?.itemCount == 3 }
        val cards = rows(R.id.contest_recycler)
        assertTrue(cards[0], cards[0].contains("Round Weekly demo trading contest") && cards[0].contains("Ongoing"))
        assertTrue(cards[1], cards[1].contains("Round Gold rush") && cards[1].contains("Starts in") && cards[1].contains("Register now"))
        // Lays out the last card so its text is among the children; scrolling back to 0 restores
        // the order that the index-based reads below rely on.
        list.scrollToPosition(2)
        await("the past contest") { rows(R.id.contest_recycler).last().let { it.contains("Round Autumn cup") && it.contains("Completed") } }
        list.scrollToPosition(0)
        AppLaunch.runUntil(300)

        // The sign-up card dragged wholly into view.
        list.scrollBy(0, maxOf(0, list.getChildAt(1).bottom - list.height))
        AppLaunch.runUntil(300)
        // getChildAt(1) is the second laid-out child, which is the Gold rush card only while the
        // list sits at its top.
        val register = list.getChildAt(1).findViewById<View>(R.id.item_contest_reg)
        assertTrue(AppLaunch.screen(), AppLaunch.onScreen(register))
        AppLaunch.failing("/rest/v1/signActivity") {
            tapIn(register)
            await("the failure toast") { Steps.toast() == Steps.string(R.string.try_again_later) }
        }
        tapIn(register)
        await("the sign-up answered") { rows(R.id.contest_recycler)[1].contains("Registered") }
        assertTrue(AppLaunch.screen(), AppLaunch.screen().contains("dialog:"))
        // A set holding only C2 shows that the failed attempt recorded nothing and that the retry
        // recorded the sign-up once.
        assertEquals(setOf("C2"), AppLaunch.server!!.store.userByEmail(email)!!.demo!!.signed)
    }

    @Test
    fun aCardWhoseCountdownEndsShowsTheContestRunning() {
        ProgramSteps.signedIn()
        tap(R.id.account_demo)
        await("the demo account") { AppSession.isDemoLoggedIn() }
        // The server's clock 3 s before Gold rush starts (two days after its day's start).
        clockShift = now() - now() % DAY + 2 * DAY - now() - 3_000
        tap(R.id.account_contest)
        val list = view(R.id.contest_recycler) as RecyclerView
        await("the contest cards") { FragmentUtil.top is ContestFragment && list.adapter?.itemCount == 3 }
        // With 3 s left, hours and minutes read 00, and the trailing 0 matches a seconds figure
        // below 10.
        assertTrue(rows(R.id.contest_recycler)[1], rows(R.id.contest_recycler)[1].contains("00h 00m 0"))
        // The countdown runs out and the page loads the contests again: the card shows it running.
        await("the contest started", 15_000) { rows(R.id.contest_recycler).any { it.contains("Round Gold rush") && it.contains("Ongoing") } }
    }

    @After
    fun leave() {
        // Reset after each test so that the shift does not carry into the next test, which uses
        // the same class-wide server.
        clockShift = 0
        Steps.closed()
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
