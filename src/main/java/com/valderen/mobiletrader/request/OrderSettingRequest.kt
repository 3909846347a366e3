/*
 * Reads contract order settings for the given symbol ids and expects a CtrSettingResult.
 */
package com.valderen.mobiletrader.request

import com.valderen.mobiletrader.network.result.CtrSettingResult
import com.valderen.mobiletrader.network.result.MexCallBack

class OrderSettingRequest(
    private var aid: String
) : ApiRequest() {

    override fun getEndpoint(): String = "/crypto/rest/v1/contract/order/setting"

    override fun getRawParams(): MutableMap<String, String> {
        // The key is the plural symbol_ids, and exchange_id is a fixed literal rather than a
        // constructor argument.
        return mutableMapOf(
            "symbol_ids" to aid,
            "exchange_id" to "726"
        )
    }

    override fun getHttpMethod(): Int = 0

    fun send(back: MexCallBack) {
        this.callback = back
        send(CtrSettingResult::class.java)
    }
}
