/*
 * Pairs a nullable payload holding a single url with a helper that starts a BuyPaxRequest taking
 * no arguments.
 */
package com.valderen.mobiletrader.network.result

import com.valderen.mobiletrader.request.BuyPaxRequest

class BuyCryptoPaxResult : Response() {

    class CryptoCurrencyInfo(
        var url:String
    )

    var data: CryptoCurrencyInfo? = null

    companion object {
        /**
         * A new request is built on each call, and the callback goes to fetch.
         */
        fun getResponse(callback: MexCallBack) {
            val request = BuyPaxRequest()
            request.fetch(callback)
        }
    }

}
