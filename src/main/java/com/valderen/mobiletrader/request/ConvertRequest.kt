/*
 * Submits a conversion of an amount of one token; execute stores the callback and sends with the
 * generic Response type as the expected reply.
 */
package com.valderen.mobiletrader.request

import com.valderen.mobiletrader.network.result.MexCallBack
import com.valderen.mobiletrader.network.result.Response

/**
 * POST /asset/rest/v1/convert
 */
class ConvertRequest(private val amount: String, private val tokenId: String): ApiRequest() {

    override fun getHttpMethod(): Int {
        return 1
    }

    override fun getEndpoint(): String {
        return "/asset/rest/v1/convert"
    }

    override fun getRawParams(): MutableMap<String, String> {
        // amount is passed on as the caller's string, with no parsing or rounding here.
        return hashMapOf(
            "amount" to amount,
            "tokenId" to tokenId
        )
    }

    fun execute(back: MexCallBack) {
        callback = back
        send(Response::class.java)
    }
}
