/*
 * Posts a fixed cryptoCurrency form field of BTC and parses the reply as BuyCryptoPaxResult; the
 * request has no caller-supplied input.
 */
package com.valderen.mobiletrader.request

import com.valderen.mobiletrader.network.result.BuyCryptoPaxResult
import com.valderen.mobiletrader.network.result.MexCallBack

class BuyPaxRequest : ApiRequest() {
    override fun getHttpMethod(): Int = 1

    override fun getEndpoint(): String = "/rest/v1/toPaxful"

    override fun getRawParams(): Map<String, String> = mapOf("cryptoCurrency" to "BTC")

    fun fetch(back: MexCallBack) {
        setCallback(back)
        send(BuyCryptoPaxResult::class.java)
    }
}
