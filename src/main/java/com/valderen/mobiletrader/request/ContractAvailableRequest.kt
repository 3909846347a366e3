/*
 * Queries contract availability for the tokenIds string, passed through unchanged as one
 * parameter; execute stores the callback and sends expecting a CoinMarginResult.
 */
package com.valderen.mobiletrader.request

import com.valderen.mobiletrader.network.result.CoinMarginResult
import com.valderen.mobiletrader.network.result.MexCallBack

/**
 * GET /asset/rest/v1/contractAvailable
 */
class ContractAvailableRequest(private val tokenIds: String): ApiRequest() {

    override fun getHttpMethod(): Int {
        return 0
    }

    override fun getEndpoint(): String {
        return "/asset/rest/v1/contractAvailable"
    }

    override fun getRawParams(): MutableMap<String, String> {
        return hashMapOf("tokenIds" to tokenIds)
    }

    fun execute(back: MexCallBack) {
        callback = back
        send(CoinMarginResult::class.java)
    }
}
