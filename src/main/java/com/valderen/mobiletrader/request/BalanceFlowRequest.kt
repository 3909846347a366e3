/*
 * Pages through balance flow records for one account type and token, expecting an AssetFlowResult
 * after execute stores the callback.
 */
package com.valderen.mobiletrader.request

import com.valderen.mobiletrader.network.result.AssetFlowResult
import com.valderen.mobiletrader.network.result.MexCallBack

/**
 * POST /user/rest/v1/balanceFlow
 */
class BalanceFlowRequest(
    private val account: String,
    private val aid: String,
    private val endTime: Long,
    private val withTimestamp: Boolean
) : ApiRequest() {

    override fun getHttpMethod(): Int {
        return 1
    }

    override fun getEndpoint(): String {
        return "/user/rest/v1/balanceFlow"
    }

    override fun getRawParams(): MutableMap<String, String> {

        // This is the only request here that adds to the base class's parameter map instead of
        // building a fresh one, so entries from ApiRequest stay unless a key below replaces them.
        return super.getRawParams().apply {
            put("accountType", account)
            put("tokenId", aid)
            put("endTime", endTime.toString())
            // Each call asks for a fixed page of 20 records; endTime is the only paging value the
            // caller controls.
            put("limit", "20")
            if (withTimestamp) {
                // When withTimestamp is true, the current time in milliseconds is added under t,
                // so two otherwise equal calls carry different parameter sets.
                put("t", System.currentTimeMillis().toString())
            }
        }
    }

    fun execute(back: MexCallBack) {
        callback = back
        send(AssetFlowResult::class.java)
    }
}
