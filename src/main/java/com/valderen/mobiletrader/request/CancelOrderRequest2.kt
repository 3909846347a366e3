/*
 * Cancels one order by its id. The parameters are a fresh map holding only id, with no base
 * entries. send stores the callback before sending and expects a Response.
 */
package com.valderen.mobiletrader.request

import com.valderen.mobiletrader.network.result.MexCallBack
import com.valderen.mobiletrader.network.result.Response

class CancelOrderRequest2(private val orderId: String) : ApiRequest() {
    override fun getEndpoint(): String {
        return "/rest/v1/cancelOrder"
    }

    override fun getHttpMethod(): Int {
        return 1
    }

    override fun getRawParams(): MutableMap<String, String> {
        return mutableMapOf("id" to orderId)
    }

    fun send(back: MexCallBack?) {
        callback = back
        send(Response::class.java)
    }
}
