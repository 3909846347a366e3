/*
 * Lists spot trade orders from /crypto/rest/v1/spot/tradeOrders with method code 1, and passes
 * CtrPendingResult to the inherited send.
 */
package com.valderen.mobiletrader.request

import com.valderen.mobiletrader.network.result.CtrPendingResult
import com.valderen.mobiletrader.network.result.MexCallBack

class CtrPendingRequest(private val fromId: String) : ApiRequest() {

    fun send(back: MexCallBack) {
        callback = back
        send(CtrPendingResult::class.java)
    }

    /**
     * fromId is sent unchanged under from_order_id, with no other parameters.
     */
    override fun getRawParams(): MutableMap<String, String> = mutableMapOf("from_order_id" to fromId)

    override fun getHttpMethod(): Int = 1

    override fun getEndpoint(): String = "/crypto/rest/v1/spot/tradeOrders"
}
