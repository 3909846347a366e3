/*
 * Fetches configuration for one tokenId, sent as the only parameter, and expects a TokenInfoResult
 * after execute has stored the callback.
 */
package com.valderen.mobiletrader.request

import com.valderen.mobiletrader.network.result.MexCallBack
import com.valderen.mobiletrader.network.result.TokenInfoResult

/**
 * GET /util/rest/v1/tokenConfig
 */
class TokenConfigRequest(private val tokenId: String): ApiRequest() {

    override fun getHttpMethod(): Int {
        return 0
    }

    override fun getEndpoint(): String {
        return "/util/rest/v1/tokenConfig"
    }

    override fun getRawParams(): MutableMap<String, String> {
        return hashMapOf("tokenId" to tokenId)
    }

    fun execute(back: MexCallBack) {
        callback = back
        send(TokenInfoResult::class.java)
    }
}
