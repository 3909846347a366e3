/*
 * Fetches contract trade orders, with fromId sent as from_order_id, the only parameter. send
 * stores the callback and parses the reply as CtrPendingResult.
 */
package com.valderen.mobiletrader.request

import com.valderen.mobiletrader.network.result.CtrPendingResult
import com.valderen.mobiletrader.network.result.MexCallBack

class TradeOrdersRequest(private val fromId: String) : ApiRequest() {
    override fun getEndpoint(): String {
        return "/crypto/rest/v1/contract/tradeOrders"
    }

    override fun getHttpMethod(): Int {
        return 1
    }

    override fun getRawParams(): MutableMap<String, String> {
        return mutableMapOf("from_order_id" to fromId)
    }

    fun send(back: MexCallBack?) {
        callback = back
        send(CtrPendingResult::class.java)
    }
}
