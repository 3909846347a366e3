/*
 * Fetches funding rates for one token from /util/rest/v1/fundingRates with method code 0, and
 * passes FundingRatesResult to the inherited send.
 */
package com.valderen.mobiletrader.request

import com.valderen.mobiletrader.network.result.FundingRatesResult
import com.valderen.mobiletrader.network.result.MexCallBack

class FundingRatesRequest(private val tokenId: String) : ApiRequest() {

    fun send(back: MexCallBack) {
        callback = back
        send(FundingRatesResult::class.java)
    }

    /**
     * The key here is camel-case symbolId, unlike the symbol_id that the spot requests use.
     */
    override fun getRawParams(): MutableMap<String, String> = mutableMapOf("symbolId" to tokenId)

    override fun getHttpMethod(): Int = 0

    override fun getEndpoint(): String = "/util/rest/v1/fundingRates"
}
