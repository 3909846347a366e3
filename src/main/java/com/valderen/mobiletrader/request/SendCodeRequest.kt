/*
 * Posts a user id under the key registerUserId to the sendCode path. The reply is a plain Response
 * with no typed payload.
 */
package com.valderen.mobiletrader.request

import com.valderen.mobiletrader.network.result.MexCallBack
import com.valderen.mobiletrader.network.result.Response

class SendCodeRequest(private val userId: String): ApiRequest() {

    fun send(back: MexCallBack) {
        callback = back
        send(Response::class.java)
    }

    override fun getRawParams(): MutableMap<String?, String?> {
        val map: MutableMap<String?, String?> = HashMap()
        map["registerUserId"] = userId

        return map
    }

    override fun getHttpMethod(): Int = 1
    override fun getEndpoint(): String = "/rest/v1/sendCode"
}
