/*
 * Creates a spot order at /crypto/rest/v1/spot/create with method code 1, turning the fields of a
 * CtrOpen into request parameters and passing CtrOpenResult to the inherited send.
 */
package com.valderen.mobiletrader.request

import com.valderen.mobiletrader.network.model.CtrOpen
import com.valderen.mobiletrader.network.result.CtrOpenResult
import com.valderen.mobiletrader.network.result.MexCallBack

class CtrOpenRequest(private val open: CtrOpen) : ApiRequest() {

    fun send(back: MexCallBack) {
        callback = back
        send(CtrOpenResult::class.java)
    }

    override fun getRawParams(): MutableMap<String, String> {
        // Starts from the base map, so any parameters ApiRequest supplies are kept, and then adds
        // the order fields on top.
        val params = super.getRawParams()
        params["symbol_id"] = open.symbolId
        params["type"] = open.type
        params["side"] = open.side
        params["quantity"] = open.quantity
        // price is the one optional field: an empty price leaves the key out, while the other
        // fields are sent even when empty.
        if (open.price.isNotEmpty()) {
            params["price"] = open.price
        }
        params["exchange_id"] = open.exchangeId
        return params
    }

    override fun getHttpMethod(): Int = 1

    override fun getEndpoint(): String = "/crypto/rest/v1/spot/create"
}
