/*
 * Sends a GET to the fill-money endpoint without overriding getRawParams, and parses the reply as
 * a plain Response.
 */
package com.valderen.mobiletrader.request

import com.valderen.mobiletrader.network.result.MexCallBack
import com.valderen.mobiletrader.network.result.Response

class FillMoneyRequest : ApiRequest() {
    override fun getHttpMethod(): Int = 0

    override fun getEndpoint(): String = "/user/rest/v1/fillMoney"

    fun fetch(back: MexCallBack) {
        setCallback(back)
        send(Response::class.java)
    }
}
