/*
 * Confirms a security code for turning phone or Google verification on or off. The SecurityAction
 * picks one of four endpoints, the code is the only parameter, and the reply is a plain Response.
 */
package com.valderen.mobiletrader.request

import com.valderen.mobiletrader.core.TradeConstants.SecurityAction
import com.valderen.mobiletrader.network.result.MexCallBack
import com.valderen.mobiletrader.network.result.Response

class SecurityCodeConfirmRequest(private val type: SecurityAction, private val code: String) : ApiRequest() {
    override fun getEndpoint(): String {
        return when (type) {
            SecurityAction.OPEN_PHONE -> "/rest/v1/smsConfirm"
            SecurityAction.CLOSE_PHONE -> "/rest/v1/disablePhone"
            SecurityAction.OPEN_GOOGLE -> "/rest/v1/googleVerifyConfirm"
            SecurityAction.CLOSE_GOOGLE -> "/rest/v1/disableGoogle"
            else -> ""
        }
    }

    override fun getHttpMethod(): Int {
        return 1
    }

    override fun getRawParams(): MutableMap<String, String> {
        return mutableMapOf("securityCode" to code)
    }

    fun send(back: MexCallBack?) {
        callback = back
        send(Response::class.java)
    }
}
