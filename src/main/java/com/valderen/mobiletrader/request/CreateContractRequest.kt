/*
 * Creates a contract order from a CtrOpen and expects a CtrOpenResult; the CtrOpen fields are
 * copied into request parameters on top of the base parameters.
 */
package com.valderen.mobiletrader.request

import com.valderen.mobiletrader.common.startsWithIgnoreCase
import com.valderen.mobiletrader.network.model.CtrOpen
import com.valderen.mobiletrader.network.result.CtrOpenResult
import com.valderen.mobiletrader.network.result.MexCallBack

class CreateContractRequest(
    private var open: CtrOpen
) : ApiRequest() {

    override fun getEndpoint(): String = "/crypto/rest/v1/contract/create"

    override fun getRawParams(): MutableMap<String, String> {
        // Starts from the base class map and then adds or overwrites keys, so base parameters are
        // kept unless they share a key with one set below.
        val params = super.getRawParams()
        params["symbol_id"] = open.symbolId
        params["leverage"] = open.leverage
        params["type"] = open.type
        params["side"] = open.side
        // userClose is added only when side starts with "close" in any letter case, for example
        // "Close" or "CLOSE"; otherwise the key is absent.
        if (open.side.startsWithIgnoreCase("close")) {
            params["userClose"] = "true"
        }
        params["quantity"] = open.quantity
        params["price"] = open.price
        params["price_type"] = open.priceType
        params["plan_order_type"] = open.planOrderType
        params["exchange_id"] = open.exchangeId
        return params
    }

    override fun getHttpMethod(): Int = 1
    fun send(back: MexCallBack) {
        this.callback = back
        send(CtrOpenResult::class.java)
    }
}
