/*
 * Converts a staked amount for a token and expects a plain Response; amount, gaCode and tokenId
 * are sent as given.
 */
package com.valderen.mobiletrader.request

import com.valderen.mobiletrader.network.result.MexCallBack
import com.valderen.mobiletrader.network.result.Response

class ConvertStakeRequest(
    private var amount: String,
    private var gaCode: String,
    private var tokenId: String,
) : ApiRequest() {

    override fun getEndpoint(): String = "/staking/rest/v1/convert"

    /**
     * Builds a fresh map instead of extending super.getRawParams(), so only these three keys are
     * returned.
     */
    override fun getRawParams(): MutableMap<String, String> {
        return mutableMapOf(
            "amount" to amount,
            "gaCode" to gaCode,
            "tokenId" to tokenId,
        )
    }

    override fun getHttpMethod(): Int = 1

    fun send(back: MexCallBack) {
        this.callback = back
        send(Response::class.java)
    }
}
