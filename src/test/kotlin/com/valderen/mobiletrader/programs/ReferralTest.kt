/*
 * Checks the referral page for a user whose friend signed up with their code, deposited and
 * traded. Failed loads of either of the page's two requests each show the network-error toast. On
 * a full load the page shows the code, the sign-up link and two rows, the number of referred
 * traders and the total earnings, and tapping the code copies it to the clipboard. Each row opens
 * EarningDetailFragment: the earnings row lists both earnings with the masked friend, and the
 * traders row lists the friend.
 */
package com.valderen.mobiletrader.programs

import android.content.ClipboardManager
import android.content.Context
import com.valderen.mobiletrader.AppLaunch
import com.valderen.mobiletrader.R
import com.valderen.mobiletrader.programs.ProgramSteps.main
import com.valderen.mobiletrader.programs.ProgramSteps.rows
import com.valderen.mobiletrader.programs.ProgramSteps.tap
import com.valderen.mobiletrader.programs.ProgramSteps.tapRow
import com.valderen.mobiletrader.programs.ProgramSteps.text
import com.valderen.mobiletrader.ui.fragment.EarningDetailFragment
import com.valderen.mobiletrader.util.FragmentUtil
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Referral programme: Account "Referral" → MyReferral → EarningDetail by the earnings rows. */
@RunWith(RobolectricTestRunner::class)
class ReferralTest {
    @Test
    fun referralPageShowsTheFriendsTheyBroughtAndWhatTheyEarned() {
        val email = ProgramSteps.signedIn()
        // A friend signs up with the code, deposits (the $20 referral bonus) and trades (a share of the spread).
        val friend = AccountActivity.friendOf(email)
        AccountActivity.deposit(friend, 1000.0)
        AccountActivity.trade(friend)
        // The code is read from the store so that the screen's ID, link and clipboard can be
        // compared with it.
        val code = AppLaunch.server!!.store.userByEmail(email)!!.referralCode

        // Each of the page's loads that fails says so.
        for (path in listOf("/rest/v1/getReferral", "/personal/rest/v1/referralEarning")) AppLaunch.failing(path) {
            tap(R.id.account_referral)
            ProgramSteps.await("the failure toast") { com.valderen.mobiletrader.account.Steps.toast() == main.getString(R.string.network_error) }
            main.onBackPressed()
        }
        tap(R.id.account_referral)
        ProgramSteps.await("the earnings rows") { rows(R.id.referralRecyclerView).size == 2 }
        assertEquals(code, text(R.id.referral_id))
        assertEquals("https://trader.example/signup?ref=$code", text(R.id.referral_link))
        // $20.360000 is the $20.000000 deposit earning plus the $0.360000 trade earning listed on
        // the detail page.
        assertEquals(listOf("Referred traders 1", "Referral earnings $20.360000"), rows(R.id.referralRecyclerView))
        tap(R.id.referral_id)
        val clip = main.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        assertEquals(code, clip.primaryClip!!.getItemAt(0).text)

        // The dollar row lists each earning with the friend it came from, newest first.
        tapRow(R.id.referralRecyclerView, 1)
        ProgramSteps.await("the dollar earnings") { FragmentUtil.top is EarningDetailFragment && rows(R.id.referralList).size == 2 }
        // The friend's e-mail as the page masks it: the first two characters, four asterisks, then
        // the domain.
        val masked = friend.take(2) + "****@mail.example"
        assertEquals(listOf("$masked $0.360000", "$masked $20.000000"),
            rows(R.id.referralList).map { it.substringBefore(' ') + " " + it.substringAfterLast(' ') })
        main.onBackPressed()

        // The traders row lists the friends.
        tapRow(R.id.referralRecyclerView, 0)
        ProgramSteps.await("the referred traders") { FragmentUtil.top is EarningDetailFragment && rows(R.id.referralList).size == 1 }
        assertEquals("Referral details", text(R.id.title_left))
        assertEquals(masked, rows(R.id.referralList)[0].substringBefore(' '))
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
