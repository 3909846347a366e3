/*
 * Fetches the withdrawal limit configuration with no parameters and expects a WithdrawConfigResult
 * from the inherited send.
 */
package com.valderen.mobiletrader.request

import com.valderen.mobiletrader.network.result.MexCallBack
import com.valderen.mobiletrader.network.result.WithdrawConfigResult

class WithdrawLimitRequest : ApiRequest() {

    override fun getEndpoint(): String = "/rest/v1/getWithdrawLimit"

    override fun getHttpMethod(): Int = 0

    fun send(back: MexCallBack) {
        this.callback = back
        send(WithdrawConfigResult::class.java)
    }
}
