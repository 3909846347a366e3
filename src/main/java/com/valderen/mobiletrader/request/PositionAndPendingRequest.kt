/*
 * Requests the getPositionAndPending path with no parameters of its own. After storing the
 * callback, it parses the reply as PositionPendingResult.
 */
package com.valderen.mobiletrader.request

import com.valderen.mobiletrader.network.result.MexCallBack
import com.valderen.mobiletrader.network.result.PositionPendingResult

class PositionAndPendingRequest : ApiRequest() {

    fun send(back: MexCallBack) {
        callback = back
        send(PositionPendingResult::class.java)
    }

    override fun getHttpMethod(): Int = 0
    override fun getEndpoint(): String = "/rest/v1/getPositionAndPending"
}
