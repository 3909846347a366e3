/*
 * Holds funding-rate entries for a token, with times as Long values and rates as text; getResponse
 * builds a FundingRatesRequest from the token id and sends it.
 */
package com.valderen.mobiletrader.network.result

import com.valderen.mobiletrader.request.FundingRatesRequest

class FundingRatesResult : Response() {
    class FundingRate {
        /**
         * All three times start at 0L, so a zero can also mean the value was never assigned.
         */
        var curServerTime: Long = 0L
        var lastSettleTime: Long = 0L
        var nextSettleTime: Long = 0L
        var settleRate: String = ""
        var fundingRate: String = ""
        var tokenId: String = ""
    }

    var data: MutableList<FundingRate>? = null

    companion object {
        fun getResponse(tokenId: String, callback: MexCallBack) {
            val request = FundingRatesRequest(tokenId)
            request.send(callback)
        }
    }
}
