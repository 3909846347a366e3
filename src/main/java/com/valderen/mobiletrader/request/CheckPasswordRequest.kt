/*
 * Posts the password as a form field after passing it through AppUtils.encodeSaltedBase64 rather
 * than as typed, and parses a plain Response; the encoded value is also what gets signed.
 */
package com.valderen.mobiletrader.request

import com.valderen.mobiletrader.network.result.MexCallBack
import com.valderen.mobiletrader.network.result.Response
import com.valderen.mobiletrader.util.AppUtils

class CheckPasswordRequest(private val password: String) : ApiRequest() {
    override fun getHttpMethod(): Int = 1

    override fun getEndpoint(): String = "/rest/v2/checkPwd"

    override fun getRawParams(): Map<String, String> =
        mapOf("password" to AppUtils.encodeSaltedBase64(password))

    fun fetch(back: MexCallBack) {
        setCallback(back)
        send(Response::class.java)
    }
}
