/*
 * Fetches the staking list with no parameters and passes StakeResult as the result type to the
 * inherited send.
 */
package com.valderen.mobiletrader.request

import com.valderen.mobiletrader.network.result.MexCallBack
import com.valderen.mobiletrader.network.result.StakeResult

class AllStakeRequest : ApiRequest() {

    override fun getEndpoint(): String = "/staking/rest/v1/allStake"

    override fun getHttpMethod(): Int = 0

    fun send(back: MexCallBack) {
        this.callback = back
        send(StakeResult::class.java)
    }
}
