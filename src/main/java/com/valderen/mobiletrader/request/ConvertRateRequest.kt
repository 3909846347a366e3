/*
 * Fetches the conversion rate for one tokenId, sending it as the only parameter and expecting a
 * CoinConvertRateResult once execute has stored the callback.
 */
package com.valderen.mobiletrader.request

import com.valderen.mobiletrader.network.result.CoinConvertRateResult
import com.valderen.mobiletrader.network.result.MexCallBack

/**
 * GET /asset/rest/v1/convertRate
 */
class ConvertRateRequest(private val tokenId: String): ApiRequest() {

    override fun getHttpMethod(): Int {
        return 0
    }

    override fun getEndpoint(): String {
        return "/asset/rest/v1/convertRate"
    }

    override fun getRawParams(): MutableMap<String, String> {
        return hashMapOf("tokenId" to tokenId)
    }

    fun execute(back: MexCallBack) {
        callback = back
        send(CoinConvertRateResult::class.java)
    }
}
