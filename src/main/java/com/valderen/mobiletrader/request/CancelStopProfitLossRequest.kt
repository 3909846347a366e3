/*
 * Cancels stop-profit/stop-loss settings for one symbol and side. send stores the callback first
 * and expects a Response.
 */
package com.valderen.mobiletrader.request

import com.valderen.mobiletrader.network.result.MexCallBack
import com.valderen.mobiletrader.network.result.Response

class CancelStopProfitLossRequest(private val aid: String, private val isLong: String) : ApiRequest() {
    override fun getEndpoint(): String {
        return "/crypto/rest/v1/contract/stopProfitLoss/cancel"
    }

    override fun getHttpMethod(): Int {
        return 1
    }

    override fun getRawParams(): MutableMap<String, String> {
        // This adds to the map from super instead of replacing it, so base entries stay alongside
        // symbol_id, the fixed cancel_type 3 and is_long.
        return super.getRawParams().apply {
            put("symbol_id", aid)
            put("cancel_type", "3")
            put("is_long", isLong)
        }
    }

    fun send(back: MexCallBack?) {
        callback = back
        send(Response::class.java)
    }
}
