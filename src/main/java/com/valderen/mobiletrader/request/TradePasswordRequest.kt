/*
 * Sets a new trade password or updates the existing one depending on isNewPassword, posting the
 * security code and the HashUtils hash of the password as form fields. The hash is computed in
 * getRawParams, so it runs lazily at send time rather than at construction; the reply is a plain
 * Response.
 */
package com.valderen.mobiletrader.request

import com.valderen.mobiletrader.network.result.MexCallBack
import com.valderen.mobiletrader.network.result.Response
import com.valderen.mobiletrader.util.HashUtils

class TradePasswordRequest(
    private val securityCode: String,
    private val tradePassword: String,
    private val isNewPassword: Boolean
) : ApiRequest() {
    override fun getHttpMethod(): Int = 1

    override fun getEndpoint(): String =
        if (isNewPassword) "/asset/rest/v1/setTradePassWord" else "/asset/rest/v1/updateTradePassWord"

    override fun getRawParams(): Map<String, String> =
        mapOf("securityCode" to securityCode, "tradePasswd" to HashUtils.hash(tradePassword))

    fun fetch(back: MexCallBack) {
        setCallback(back)
        send(Response::class.java)
    }
}
