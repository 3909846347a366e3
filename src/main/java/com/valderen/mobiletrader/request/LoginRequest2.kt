/*
 * Sends userId as the only parameter to the crypto account login endpoint, with no base entries.
 * The callback is stored before sending, and the reply is a Response.
 */
package com.valderen.mobiletrader.request

import com.valderen.mobiletrader.network.result.MexCallBack
import com.valderen.mobiletrader.network.result.Response

class LoginRequest2(private val userId: String) : ApiRequest() {

    override fun getEndpoint(): String {
        return "/crypto/rest/v1/account/login"
    }

    override fun getHttpMethod(): Int {
        return 1
    }

    override fun getRawParams(): MutableMap<String, String> {
        return mutableMapOf("userId" to userId)
    }

    fun send(back: MexCallBack?) {
        callback = back
        send(Response::class.java)
    }
}
