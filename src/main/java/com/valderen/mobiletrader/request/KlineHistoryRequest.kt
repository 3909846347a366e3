/*
 * Loads K-line history for one asset and period. assetId, period and endTs go in a fresh map, with
 * endTs as its decimal text (42 becomes "42"). The reply is parsed as KlineHistoryResult.
 */
package com.valderen.mobiletrader.request

import com.valderen.mobiletrader.network.result.KlineHistoryResult
import com.valderen.mobiletrader.network.result.MexCallBack

class KlineHistoryRequest(private val assetId: String, private val period: String, private val endTs: Long) : ApiRequest() {
    override fun getEndpoint(): String {
        return "/rest/v1/getKlineHistory"
    }

    override fun getHttpMethod(): Int {
        return 0
    }

    override fun getRawParams(): MutableMap<String, String> {
        return mutableMapOf("assetId" to assetId, "period" to period, "endTs" to endTs.toString())
    }

    fun send(back: MexCallBack?) {
        callback = back
        send(KlineHistoryResult::class.java)
    }
}
