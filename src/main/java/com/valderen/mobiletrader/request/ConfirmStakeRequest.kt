/*
 * Confirms a stake of a given amount, duration and token pair and expects a plain Response; all
 * three values are passed through unchanged as strings.
 */
package com.valderen.mobiletrader.request

import com.valderen.mobiletrader.network.result.MexCallBack
import com.valderen.mobiletrader.network.result.Response

class ConfirmStakeRequest(
    private var amount: String,
    private var duration: String,
    private var tokenPair: String
) : ApiRequest() {

    override fun getEndpoint(): String = "/staking/rest/v1/confirmStake"

    /**
     * No validation happens here, so empty or malformed values go out exactly as the caller gave
     * them.
     */
    override fun getRawParams(): MutableMap<String, String> {
        return mutableMapOf(
            "amount" to amount,
            "duration" to duration,
            "tokenPair" to tokenPair
        )
    }

    override fun getHttpMethod(): Int = 1

    fun send(back: MexCallBack) {
        this.callback = back
        send(Response::class.java)
    }
}
