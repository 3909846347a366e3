/*
 * Cancels an order with a form POST, choosing the spot or contract cancel endpoint by isSpot,
 * which defaults to contract, and always sending type LIMIT; the reply is a plain Response.
 */
package com.valderen.mobiletrader.request

import com.valderen.mobiletrader.network.result.MexCallBack
import com.valderen.mobiletrader.network.result.Response

class CancelOrderRequest(private val orderId: String, private val isSpot: Boolean = false) : ApiRequest() {
    override fun getHttpMethod(): Int = 1

    override fun getEndpoint(): String = if (isSpot) "/crypto/rest/v1/spot/cancel" else "/crypto/rest/v1/contract/cancel"

    override fun getRawParams(): Map<String, String> = mapOf("order_id" to orderId, "type" to "LIMIT")

    fun fetch(back: MexCallBack) {
        setCallback(back)
        send(Response::class.java)
    }
}
