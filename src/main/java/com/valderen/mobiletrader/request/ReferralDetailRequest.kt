/*
 * Fetches referral earning details for one key, expecting an EarningDetailResult after execute
 * stores the callback.
 */
package com.valderen.mobiletrader.request

import com.valderen.mobiletrader.network.result.EarningDetailResult
import com.valderen.mobiletrader.network.result.MexCallBack

/**
 * 赚币明细
 */
class ReferralDetailRequest(private val key: String) : ApiRequest() {

    override fun getEndpoint() = "/personal/rest/v1/referralDetail"

    override fun getHttpMethod() = 0

    override fun getRawParams(): MutableMap<String, String> {
        // The constructor's key is sent under the parameter name name.
        return hashMapOf("name" to key)
    }

    fun execute(callback: MexCallBack) {
        this.callback = callback
        send(EarningDetailResult::class.java)
    }
}
