/*
 * Submits a verification code with method code 1, sending it to the SMS check or the GA binding
 * endpoint depending on smsMode, and passes Response to the inherited send.
 */
package com.valderen.mobiletrader.request

import com.valderen.mobiletrader.network.result.MexCallBack
import com.valderen.mobiletrader.network.result.Response

class SecurityCheckRequest(private val smsMode: Boolean, private val code: String) : ApiRequest() {

    fun send(back: MexCallBack) {
        callback = back
        send(Response::class.java)
    }

    /**
     * The same code goes out under both verifyCode and ga_code, whichever endpoint is picked.
     */
    override fun getRawParams(): MutableMap<String, String> = mutableMapOf("verifyCode" to code, "ga_code" to code)

    override fun getEndpoint(): String {
        // true picks /rest/v1/smsCheck and false picks /crypto/rest/v1/account/bindGA.
        return if (smsMode) {
            "/rest/v1/smsCheck"
        } else {
            "/crypto/rest/v1/account/bindGA"
        }
    }

    override fun getHttpMethod(): Int = 1
}
