/*
 * Requests the verification state with a GET without overriding getRawParams, and parses the reply
 * as VerifyProgressResult.
 */
package com.valderen.mobiletrader.request

import com.valderen.mobiletrader.network.result.MexCallBack
import com.valderen.mobiletrader.network.result.VerifyProgressResult

class VerifyProgressRequest : ApiRequest() {
    override fun getHttpMethod(): Int = 0

    override fun getEndpoint(): String = "/rest/v1/idVerifyState"

    fun fetch(back: MexCallBack) {
        setCallback(back)
        send(VerifyProgressResult::class.java)
    }
}
