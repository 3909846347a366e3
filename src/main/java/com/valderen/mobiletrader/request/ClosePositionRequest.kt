/*
 * Closes one position by id and expects a plain Response; the id is the only parameter sent.
 */
package com.valderen.mobiletrader.request

import com.valderen.mobiletrader.network.result.MexCallBack
import com.valderen.mobiletrader.network.result.Response

class ClosePositionRequest(
    private var positionId: String
) : ApiRequest() {

    override fun getEndpoint(): String = "/rest/v1/closePosition"

    override fun getRawParams(): MutableMap<String, String> {
        return mutableMapOf(
            "id" to positionId,
        )
    }

    override fun getHttpMethod(): Int = 1

    /**
     * The callback is assigned before the inherited send is called, so it is already set when that
     * send runs.
     */
    fun send(back: MexCallBack) {
        this.callback = back
        send(Response::class.java)
    }
}
