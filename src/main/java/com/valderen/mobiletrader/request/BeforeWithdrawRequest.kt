/*
 * Asks the withdraw preparation endpoint about one chain type and expects a USDBalanceResult after
 * execute stores the callback.
 */
package com.valderen.mobiletrader.request

import com.valderen.mobiletrader.network.result.MexCallBack
import com.valderen.mobiletrader.network.result.USDBalanceResult

/**
 * POST /wallet/rest/v1/beforeWithdraw
 */
class BeforeWithdrawRequest(private val chainType: String) : ApiRequest() {

    override fun getHttpMethod(): Int {
        return 1
    }

    override fun getEndpoint(): String {
        return "/wallet/rest/v1/beforeWithdraw"
    }

    override fun getRawParams(): MutableMap<String, String> {
        // tokenId is always USDT; only chainType comes from the caller.
        return hashMapOf("tokenId" to "USDT", "chainType" to chainType)
    }

    fun execute(back: MexCallBack) {
        callback = back
        send(USDBalanceResult::class.java)
    }
}
