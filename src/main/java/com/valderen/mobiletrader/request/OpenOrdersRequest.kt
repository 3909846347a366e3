/*
 * Lists open contract orders for one symbol and expects a CtrPendingResult; aid is sent under the
 * symbol_id key.
 */
package com.valderen.mobiletrader.request

import com.valderen.mobiletrader.network.result.CtrPendingResult
import com.valderen.mobiletrader.network.result.MexCallBack

class OpenOrdersRequest(
    private var aid: String
) : ApiRequest() {

    override fun getEndpoint(): String = "/crypto/rest/v1/contract/openOrders"

    override fun getRawParams(): MutableMap<String, String> {
        // Unlike PositionsRequest, this request adds no exchange_id.
        return mutableMapOf(
            "symbol_id" to aid,
        )
    }

    override fun getHttpMethod(): Int = 1

    fun send(back: MexCallBack) {
        this.callback = back
        send(CtrPendingResult::class.java)
    }
}
