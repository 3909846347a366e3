/*
 * Drives the side bar with raw touch events and records each letter its listener reports.
 */
package com.valderen.mobiletrader.ui.widget

import android.app.Application
import android.os.SystemClock
import android.view.MotionEvent
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

/** The side bar reports the letter under the finger, once for each new letter. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class AZSideBarViewTest {

    /**
     * Each event is dispatched at x=10, inside the 20 px wide bar; only y picks the letter.
     */
    private fun touch(view: AZSideBarView, action: Int, y: Float) {
        val now = SystemClock.uptimeMillis()
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, 10f, y, 0))
    }

    @Test
    fun slidingReportsEachNewLetterOnce() {
        val bar = AZSideBarView(RuntimeEnvironment.getApplication())
        // The bar is laid out 260 px tall, so y=25 lands on C and y=28 stays on it.
        bar.layout(0, 0, 20, 260)
        val letters = ArrayList<String>()
        bar.setOnLetterChangeListener { letters.add(it) }

        touch(bar, MotionEvent.ACTION_DOWN, 25f)
        touch(bar, MotionEvent.ACTION_MOVE, 28f)
        // A y far below the bar still reports the last letter, Z.
        touch(bar, MotionEvent.ACTION_MOVE, 999f)
        touch(bar, MotionEvent.ACTION_UP, 999f)
        // A new touch reports Z again, even though it was the last letter sent.
        touch(bar, MotionEvent.ACTION_DOWN, 255f)

        assertEquals(listOf("C", "Z", "Z"), letters)
    }
}
