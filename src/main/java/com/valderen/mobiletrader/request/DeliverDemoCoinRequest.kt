/*
 * Calls the demo coin delivery endpoint with no parameters of its own; execute stores the callback
 * and sends expecting the generic Response.
 */
package com.valderen.mobiletrader.request

import com.valderen.mobiletrader.network.result.MexCallBack
import com.valderen.mobiletrader.network.result.Response

/**
 * GET /rest/v1/deliverDemoCoin
 */
class DeliverDemoCoinRequest : ApiRequest() {

    override fun getHttpMethod(): Int {
        return 0
    }

    override fun getEndpoint(): String {
        return "/rest/v1/deliverDemoCoin"
    }

    fun execute(back: MexCallBack) {
        callback = back
        send(Response::class.java)
    }
}
