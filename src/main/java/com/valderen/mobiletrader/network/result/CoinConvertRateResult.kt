/*
 * Response wrapper for a single conversion rate, a Float price tagged with its token id, fetched
 * by executing a ConvertRateRequest built from one token id.
 */
package com.valderen.mobiletrader.network.result

import com.valderen.mobiletrader.request.ConvertRateRequest

class CoinConvertRateResult: Response() {
    var data: ConvertRate? = null

    class ConvertRate {
        var convertPrice: Float = 0f
        var tokenId: String = ""
    }

    companion object {
        fun getResponse(tokenId: String, callback: MexCallBack) {
            ConvertRateRequest(
                tokenId
            ).execute(callback)
        }
    }
}
