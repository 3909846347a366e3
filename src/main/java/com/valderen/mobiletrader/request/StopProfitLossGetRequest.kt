/*
 * Reads stop-profit/stop-loss settings for one symbol and side. It uses the same symbol_id and
 * is_long keys as the cancel request, but in a fresh map without base entries. The reply is parsed
 * as CtrLimitGetResult.
 */
package com.valderen.mobiletrader.request

import com.valderen.mobiletrader.network.result.CtrLimitGetResult
import com.valderen.mobiletrader.network.result.MexCallBack

class StopProfitLossGetRequest(private val aid: String, private val isLong: String) : ApiRequest() {

    override fun getEndpoint(): String {
        return "/crypto/rest/v1/contract/stopProfitLoss/get"
    }

    override fun getHttpMethod(): Int {
        return 0
    }

    override fun getRawParams(): MutableMap<String, String> {
        return mutableMapOf("symbol_id" to aid, "is_long" to isLong)
    }

    fun send(back: MexCallBack?) {
        callback = back
        send(CtrLimitGetResult::class.java)
    }
}
