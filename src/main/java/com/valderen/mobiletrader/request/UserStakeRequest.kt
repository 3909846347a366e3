/*
 * Fetches one page of the user's stakes for a token pair and expects a StakeMineResult.
 */
package com.valderen.mobiletrader.request

import com.valderen.mobiletrader.network.result.MexCallBack
import com.valderen.mobiletrader.network.result.StakeMineResult

class UserStakeRequest(
    private var pageNo: Int,
    private var tokenPair: String
) : ApiRequest() {

    override fun getEndpoint(): String = "/staking/rest/v1/userStake"

    override fun getRawParams(): MutableMap<String, String> {
        // The page size is fixed at 10, half that of DeliverRecordRequest; pageNo is sent as its
        // decimal text.
        return mutableMapOf(
            "tokenPair" to tokenPair,
            "pageNo" to "$pageNo",
            "pageSize" to "10"
        )
    }

    override fun getHttpMethod(): Int = 1

    fun send(back: MexCallBack) {
        this.callback = back
        send(StakeMineResult::class.java)
    }
}
