package com.valderen.mobiletrader.util

import com.valderen.mobiletrader.request.TradePasswordRequest
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class HashUtilsTest {

    /** The trade password goes out as the SHA-256 hex of what was typed, as request signs are. */
    @Test
    fun tradePasswordIsSentAsItsSha256() {
        val params = TradePasswordRequest("123456", "abc", true).getRawParams()
        assertEquals("ba7816bf8f01cfea414140de5dae2223b00361a396177a9cb410ff61f20015ad", params["tradePasswd"])
        assertEquals("123456", params["securityCode"])
    }
}
