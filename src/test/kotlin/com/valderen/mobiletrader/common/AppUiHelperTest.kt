/*
 * Tests of AppUiHelper's per-key click throttle, using Robolectric's clock, and of its
 * decimal-place helpers.
 */
package com.valderen.mobiletrader.common

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowSystemClock
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class AppUiHelperTest {

    @Test
    fun aSecondClickWithinTheIntervalIsDroppedPerKey() {
        // Each key keeps its own time. A repeat of "a" with no time passed is throttled, while "b"
        // is not. After 701 ms, "a" passes again. 300 ms after that, a 400 ms interval still
        // throttles "a", but a 200 ms interval does not.
        assertFalse(AppUiHelper.isThrottled("a"))
        assertTrue(AppUiHelper.isThrottled("a"))
        assertFalse(AppUiHelper.isThrottled("b"))
        ShadowSystemClock.advanceBy(Duration.ofMillis(701))
        assertFalse(AppUiHelper.isThrottled("a"))
        ShadowSystemClock.advanceBy(Duration.ofMillis(300))
        assertTrue(AppUiHelper.isThrottled("a", 400))
        assertFalse(AppUiHelper.isThrottled("a", 200))
    }

    @Test
    fun decimalPlacesComeFromTheLastDigitMergeEntry() {
        // Decimal places are the digits after the point, so "12.345" gives 3. "12" and "12." give
        // 0, and null falls back to 2. In "0.01,0.1", the last entry, 0.1, gives 1.
        assertEquals(3, AppUiHelper.getDecimalPlaces("12.345"))
        assertEquals(0, AppUiHelper.getDecimalPlaces("12"))
        assertEquals(0, AppUiHelper.getDecimalPlaces("12."))
        assertEquals(2, AppUiHelper.getDecimalPlaces(null))
        assertEquals(1, AppUiHelper.getDigitMergeDigits("0.01,0.1"))
    }
}
