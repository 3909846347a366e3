/*
 * Turns one PlaceOrder object into the parameter map for the v2 order endpoint and sends it,
 * expecting the generic Response once execute has stored the callback.
 */
package com.valderen.mobiletrader.request

import com.valderen.mobiletrader.network.model.PlaceOrder
import com.valderen.mobiletrader.network.result.MexCallBack
import com.valderen.mobiletrader.network.result.Response

/**
 * 下单
 */
class PlaceOrderRequest(private val placeOrder: PlaceOrder) : ApiRequest() {

    override fun getEndpoint() = "/rest/v2/placeOrder"

    override fun getHttpMethod() = 1

    override fun getRawParams(): MutableMap<String, String> {
        return hashMapOf<String, String>().apply {
            put("assetId", placeOrder.assetId)
            put("orderType", placeOrder.orderType.toString())
            put("tradeSide", placeOrder.tradeSide.toString())
            // The volume field is sent under the key lot.
            put("lot", placeOrder.volume.toString())
            put("leverage", placeOrder.leverage)
            put("stopLoss", placeOrder.stopLoss.toString())
            put("takeProfit", placeOrder.takeProfit.toString())

            if (placeOrder.orderType == 2) {//orderType 为 2 时附带价格
                // With orderType 1 the map holds seven keys; with orderType 2 it holds eight, and
                // any other value also leaves price out.
                put("price", placeOrder.price)
            }
        }
    }

    fun execute(callback: MexCallBack) {
        this.callback = callback
        send(Response::class.java)
    }

}
