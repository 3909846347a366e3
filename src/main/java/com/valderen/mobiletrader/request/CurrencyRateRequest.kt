/*
 * Requests the currency-to-USD rate on the v2 endpoint; with no getRawParams override, the
 * parameters come from ApiRequest, and the reply is expected as CurrencyRateResult.
 */
package com.valderen.mobiletrader.request

import com.valderen.mobiletrader.network.result.CurrencyRateResult
import com.valderen.mobiletrader.network.result.MexCallBack

class CurrencyRateRequest : ApiRequest() {

    override fun getHttpMethod(): Int {
        return 0
    }

    override fun getEndpoint(): String {
        return "/rest/v2/getCurrencyUsdRate"
    }

    fun execute(back: MexCallBack) {
        callback = back
        send(CurrencyRateResult::class.java)
    }
}
