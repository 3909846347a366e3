/*
 * Lists contract positions for one symbol and expects a CtrPositionResult.
 */
package com.valderen.mobiletrader.request

import com.valderen.mobiletrader.network.result.CtrPositionResult
import com.valderen.mobiletrader.network.result.MexCallBack

class PositionsRequest(
    private var aid: String
) : ApiRequest() {

    override fun getEndpoint(): String = "/crypto/rest/v1/contract/positions"

    override fun getRawParams(): MutableMap<String, String> {
        // Sends aid as symbol_id along with a fixed exchange_id literal; neither is checked, so an
        // empty aid goes out empty.
        return mutableMapOf(
            "symbol_id" to aid,
            "exchange_id" to "726"
        )
    }

    override fun getHttpMethod(): Int = 0

    fun send(back: MexCallBack) {
        this.callback = back
        send(CtrPositionResult::class.java)
    }
}
