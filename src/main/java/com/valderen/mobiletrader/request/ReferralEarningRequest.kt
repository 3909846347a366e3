/*
 * Requests referral earnings with no parameters of its own. send stores the callback and asks for
 * the reply as EarningResult.
 */
package com.valderen.mobiletrader.request

import com.valderen.mobiletrader.network.result.EarningResult
import com.valderen.mobiletrader.network.result.MexCallBack

class ReferralEarningRequest: ApiRequest() {

    fun send(back: MexCallBack) {
        callback = back
        send(EarningResult::class.java)
    }


    override fun getHttpMethod(): Int = 0
    override fun getEndpoint(): String = "/personal/rest/v1/referralEarning"
}
