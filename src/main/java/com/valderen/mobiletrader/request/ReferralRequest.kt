/*
 * Fetches referral data from /rest/v1/getReferral with method code 0 and no parameters, and passes
 * ReferralResult to the inherited send.
 */
package com.valderen.mobiletrader.request

import com.valderen.mobiletrader.network.result.MexCallBack
import com.valderen.mobiletrader.network.result.ReferralResult

class ReferralRequest : ApiRequest() {

    fun send(back: MexCallBack) {
        callback = back
        send(ReferralResult::class.java)
    }


    override fun getHttpMethod(): Int = 0

    override fun getEndpoint(): String = "/rest/v1/getReferral"
}
