/*
 * Maps string keys to currency rates with ask and bid prices; getResponse creates a
 * CurrencyRateRequest and runs execute with the callback.
 */
package com.valderen.mobiletrader.network.result

import com.valderen.mobiletrader.request.CurrencyRateRequest

class CurrencyRateResult : Response() {
    class CurRate {
        /**
         * Both prices start at 0f, so an unset rate reads as zero.
         */
        var ask: Float = 0f
        var bid: Float = 0f
        var settleName: String = ""
        var symbol: String = ""

    }

    var data: HashMap<String, CurRate>? = null

    companion object {
        fun getResponse(callback: MexCallBack) {
            CurrencyRateRequest().execute(callback)
        }
    }
}
