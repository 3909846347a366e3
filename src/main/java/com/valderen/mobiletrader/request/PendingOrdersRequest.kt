/*
 * Lists pending orders for one asset, with assetId as the only parameter; execute stores the
 * callback, then sends expecting a PendingOrdersResult.
 */
package com.valderen.mobiletrader.request

import com.valderen.mobiletrader.network.result.MexCallBack
import com.valderen.mobiletrader.network.result.PendingOrdersResult

/**
 * 待成交订单
 */
class PendingOrdersRequest(private val assetId: String) : ApiRequest() {

    override fun getEndpoint() = "/rest/v1/pendingOrders"

    override fun getHttpMethod() = 0

    override fun getRawParams(): MutableMap<String, String> {
        return hashMapOf("assetId" to assetId)
    }

    fun execute(callback: MexCallBack) {
        this.callback = callback
        send(PendingOrdersResult::class.java)
    }
}
