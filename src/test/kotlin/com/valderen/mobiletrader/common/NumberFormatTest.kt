/*
 * Plain JVM tests of the number helpers in ViewExtensionsKt: rounding, stripped amounts,
 * percentages, currency signs and tolerant parsing. Each test pins concrete inputs to the exact
 * strings or values expected.
 */
package com.valderen.mobiletrader.common

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

/** The number rules of ViewExtensionsKt, as their KDoc gives them. */
class NumberFormatTest {

    @Test
    fun decimalsRoundHalfUpOrTowardZeroAndBadTextShowsDashes() {
        // Half-up rounding turns "1.005" into "1.01". Passing false rounds toward zero instead,
        // giving "1.00", and for negatives "-1.239" becomes "-1.23". Empty text and "NaN" show as
        // "--".
        assertEquals("1.01", "1.005".formatDecimal())
        assertEquals("1.00", "1.005".formatDecimal(2, false))
        assertEquals("-1.23", "-1.239".formatDecimal(2, false))
        assertEquals("12.35", formatFloat(12.345f))
        assertEquals("--", "".formatDecimal())
        assertEquals("--", "NaN".formatDecimal())
    }

    @Test
    fun strippedAmountsLoseTrailingZerosAndBadTextGivesEmpty() {
        // The amount is rounded before its zeros are stripped, so "2.999" becomes "3". Text that
        // is not a number gives an empty string.
        assertEquals("3", "2.999".stripTrailingZeros())
        assertEquals("0.5", formatStripped(0.5f, 8))
        assertEquals("", "abc".stripTrailingZeros())
    }

    @Test
    fun percentKeepsAWholeHundredAndAFixedZero() {
        // A whole 100 loses its decimals. Zero keeps two decimals even when 4 are asked for.
        // normalizePercent pads "12.5%" to two decimals and returns text it can't read unchanged.
        assertEquals("100%", formatPercent(100f))
        assertEquals("0.00%", formatPercent(0f, 4))
        assertEquals("12.35%", formatPercent(12.345f))
        assertEquals("12.50%", "12.5%".normalizePercent())
        assertEquals("n/a", "n/a".normalizePercent())
    }

    @Test
    fun minusSignGoesBeforeTheCurrencySymbol() {
        // The minus sign goes before the symbol. false rounds toward zero, so "-12.345" gives
        // "-$12.34". Text that is not a number is returned as it is.
        assertEquals("-$12.35", "-12.345".formatDollarString())
        assertEquals("-$12.34", "-12.345".formatDollarString(false))
        assertEquals("-€3.50", "-3.5".formatWithSymbolString(2, "€"))
        assertEquals("abc", "abc".formatDollarString())
    }

    @Test
    fun badNumbersReadAsZeroOrTheDefault() {
        // Empty text and "1,5", whose comma is not read as a decimal point, both parse to 0. "1.5"
        // is not an integer, so parseInt returns the default 7. Only the exact text "1" counts as
        // one, not "01". subtractFloats must give exactly 0.2f, with zero tolerance.
        assertEquals(0f, "".parseFloat(), 0f)
        assertEquals(0.0, "1,5".parseDouble(), 0.0)
        assertEquals(7, "1.5".parseInt(7))
        assertEquals(0L, "x".parseLong())
        assertTrue("1".isOne())
        assertFalse("01".isOne())
        assertEquals(0.2f, subtractFloats(0.3f, 0.1f), 0f)
    }
}
