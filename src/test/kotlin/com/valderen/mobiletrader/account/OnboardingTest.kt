/*
 * Robolectric tests of what happens before any sign-in: the walk-through, the push messages that
 * FCMMsgService turns into notifications, and links that open the app through SplashActivity. The
 * first test uses Steps.started, Steps.closed and taps. The other two build a RemoteMessage or an
 * ACTION_VIEW intent themselves and read back the notification or the intent that MainActivity
 * got. As in the other test classes, the companion starts the test server for the class.
 */
package com.valderen.mobiletrader.account

import android.app.Notification
import android.app.NotificationManager
import android.content.Intent
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Bundle
import androidx.fragment.app.FragmentStatePagerAdapter
import androidx.viewpager.widget.ViewPager
import com.google.firebase.messaging.RemoteMessage
import com.valderen.mobiletrader.AppLaunch
import com.valderen.mobiletrader.R
import com.valderen.mobiletrader.account.Steps.page
import com.valderen.mobiletrader.account.Steps.tap
import com.valderen.mobiletrader.account.Steps.tapIn
import com.valderen.mobiletrader.ui.activity.MainActivity
import com.valderen.mobiletrader.ui.activity.SplashActivity
import com.valderen.mobiletrader.ui.base.FCMMsgService
import com.valderen.mobiletrader.ui.fragment.RegisterFragment
import com.valderen.mobiletrader.ui.fragment.WalkThroughFragment
import com.valderen.mobiletrader.util.FragmentUtil
import org.junit.After
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** The first start (walk-through), push messages and links that open the app; no user signs in here. */
@RunWith(RobolectricTestRunner::class)
class OnboardingTest {

    @Test
    fun walkThroughCoversHomeOnEachLoggedOutStartAndItsLastPageOpensSignUp() {
        Steps.started()
        val walk = page<WalkThroughFragment>()
        // An alpha of 255 means the walk-through's background is fully opaque, so Home does not
        // show through it.
        assertEquals(255, (walk.requireView().background as ColorDrawable).alpha)
        // The user swipes to the fourth page, whose buttons sign in or up.
        val pager = walk.requireView().findViewById<ViewPager>(R.id.walk_pager)
        // Index 3 is the fourth page. Passing false skips the scroll animation.
        pager.setCurrentItem(3, false)
        // The pager gets half a second to build and attach the page before its view is read.
        AppLaunch.runUntil(500)
        val last = (pager.adapter as FragmentStatePagerAdapter).getItem(3).requireView()
        tapIn(last.findViewById(R.id.walk_sign_up))
        page<RegisterFragment>()
        // Sign-up opens over the walk-through, which is hidden but not removed until sign-up is
        // left.
        assertTrue(walk.isHidden)
        // Leaving sign-up lands on Home, the walk-through gone.
        tap(R.id.reg_back)
        assertTrue(AppLaunch.runUntil(3_000) { !walk.isAdded })

        // It shows on each start while no one is signed in; Skip closes it too.
        Steps.closed()
        Steps.started()
        page<WalkThroughFragment>()
        tap(R.id.walk_skip)
        assertFalse(FragmentUtil.top is WalkThroughFragment)
    }

    @Test
    fun pushMessageShowsANotificationThatOpensTheSplashWithItsData() {
        Steps.started()
        // The gcm.n.* keys carry the notification flag, title and body that RemoteMessage reads.
        // "page" is an ordinary data entry, expected to reach the Splash intent.
        val push = Bundle().apply {
            putString("gcm.n.e", "1")
            putString("gcm.n.title", "BTC +5%")
            putString("gcm.n.body", "Bitcoin is up 5% today")
            putString("page", "news")
        }
        // The service is created by Robolectric and handed the message directly, with no Firebase
        // connection.
        Robolectric.setupService(FCMMsgService::class.java).onMessageReceived(RemoteMessage(push))

        val manager = RuntimeEnvironment.getApplication().getSystemService(NotificationManager::class.java)
        // `single` fails unless exactly one notification was posted.
        val shown = shadowOf(manager).allNotifications.single()
        assertEquals("BTC +5%", shown.extras.getString(Notification.EXTRA_TITLE))
        assertEquals("Bitcoin is up 5% today", shown.extras.getString(Notification.EXTRA_TEXT))
        assertTrue(manager.getNotificationChannel(shown.channelId) != null)
        // The notification's PendingIntent must open SplashActivity and carry the push's "page"
        // entry as an extra.
        val open = shadowOf(shown.contentIntent).savedIntent
        assertEquals(SplashActivity::class.java.name, open.component!!.className)
        assertEquals("news", open.getStringExtra("page"))
    }

    @Test
    fun linkOpeningTheSplashHandsItsDataAndExtrasToMainActivity() {
        val link = Uri.parse("https://trader.example/open?asset=BTCUSDT")
        // This test starts the app from the link itself, without Steps.started. It then waits up
        // to 20 s for SplashActivity to hand over to MainActivity.
        AppLaunch.start(Intent(Intent.ACTION_VIEW, link, RuntimeEnvironment.getApplication(), SplashActivity::class.java).putExtra("page", "news"))
        assertTrue(AppLaunch.runUntil(20_000) { AppLaunch.top is MainActivity })
        val main = AppLaunch.top!!.intent
        // The main activity's intent must carry the link's Uri and the "page" extra unchanged.
        assertEquals(link, main.data)
        assertEquals("news", main.getStringExtra("page"))
    }

    @After
    fun closeApp() = Steps.closed()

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
