package com.valderen.mobiletrader.request

import com.valderen.mobiletrader.network.result.MexCallBack
import com.valderen.mobiletrader.network.result.Response
import com.valderen.mobiletrader.util.AppUtils

class ResetPasswordRequest(private val code: String, private val pwd: String) : ApiRequest() {
    override fun getEndpoint(): String {
        return "/rest/v2/resetPassword"
    }

    override fun getHttpMethod(): Int {
        return 1
    }

    override fun getRawParams(): MutableMap<String, String> {
        // The password passes through AppUtils.encodeSaltedBase64 before sending; the security
        // code goes out exactly as the caller gave it.
        return mutableMapOf("securityCode" to code, "password" to AppUtils.encodeSaltedBase64(pwd))
    }

    fun send(back: MexCallBack?) {
        callback = back
        send(Response::class.java)
    }
}
