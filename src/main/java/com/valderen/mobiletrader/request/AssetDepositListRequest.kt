/*
 * Fetches deposit history for one token, parsed as AssetInHistoryResult. send stores the callback
 * before dispatching.
 */
package com.valderen.mobiletrader.request

import com.valderen.mobiletrader.network.result.AssetInHistoryResult
import com.valderen.mobiletrader.network.result.MexCallBack

/** get coin deposit history */
class AssetDepositListRequest(private val aid: String) : ApiRequest() {

    fun send(back: MexCallBack) {

        callback = back
        send(AssetInHistoryResult::class.java)
    }

    override fun getRawParams(): MutableMap<String?, String?> {
        val map = HashMap<String?, String?>()
        // The page size is fixed at 100 records, and callers have no way to change it.
        map["limit"] = "100"
        map["token_id"] = aid

        return map
    }

    override fun getHttpMethod(): Int = 1
    override fun getEndpoint(): String = "/crypto/rest/v1/asset/deposit/list"
}
