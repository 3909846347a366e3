/*
 * Requests a verification code by email or SMS. useEmail picks the endpoint. The parameters always
 * hold phone, so an email request still sends it, empty by default.
 */
package com.valderen.mobiletrader.request

import com.valderen.mobiletrader.network.result.MexCallBack
import com.valderen.mobiletrader.network.result.Response

class EmailOrSmsVerifyRequest(private val useEmail: Boolean, private val phone: String = "") : ApiRequest() {


    override fun getEndpoint(): String {
        return if (useEmail) {
            "/rest/v1/emailVerify"
        } else {
            "/rest/v1/smsVerify"
        }
    }

    override fun getHttpMethod(): Int {
        return 0
    }

    override fun getRawParams(): MutableMap<String, String> {
        return mutableMapOf("phone" to phone)
    }

    fun send(back: MexCallBack?) {
        callback = back
        send(Response::class.java)
    }
}
