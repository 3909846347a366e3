/*
 * Changes the margin of a contract position and expects a plain Response.
 */
package com.valderen.mobiletrader.request

import com.valderen.mobiletrader.network.result.MexCallBack
import com.valderen.mobiletrader.network.result.Response

class ModifyMarginRequest(
    private var aid: String,
    private var amount: String,
    private var isLong: String,
) : ApiRequest() {

    override fun getEndpoint(): String = "/crypto/rest/v1/contract/modifyMargin"

    override fun getRawParams(): MutableMap<String, String> {
        // type is always "INC" here; aid is sent as symbol_id and isLong as is_long, both as the
        // caller's strings.
        return mutableMapOf(
            "symbol_id" to aid,
            "type" to "INC",
            "amount" to amount,
            "is_long" to isLong,
        )
    }

    override fun getHttpMethod(): Int = 1

    fun send(back: MexCallBack) {
        this.callback = back
        send(Response::class.java)
    }
}
