package com.valderen.mobiletrader.request

import com.valderen.mobiletrader.network.result.CheckDemoCoinResult
import com.valderen.mobiletrader.network.result.MexCallBack

/**
 * Sends no parameters; the reply is parsed as CheckDemoCoinResult.
 */
class IsDeliveredRequest : ApiRequest() {

    override fun getEndpoint(): String = "/rest/v1/isDelivered"

    override fun getHttpMethod(): Int = 0

    /**
     * The callback is assigned before dispatch.
     */
    fun send(back: MexCallBack) {
        this.callback = back
        send(CheckDemoCoinResult::class.java)
    }
}
