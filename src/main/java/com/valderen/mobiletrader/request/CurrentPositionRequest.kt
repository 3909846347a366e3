/*
 * Fetches the current position for one asset. assetId is the only parameter, and the reply is
 * parsed as PositionResult.
 */
package com.valderen.mobiletrader.request

import com.valderen.mobiletrader.network.result.MexCallBack
import com.valderen.mobiletrader.network.result.PositionResult

class CurrentPositionRequest(private val assetId: String) : ApiRequest() {

    fun send(back: MexCallBack) {

        callback = back
        send(PositionResult::class.java)
    }


    override fun getRawParams(): MutableMap<String?, String?> {

        // A new map is built, so no parameters from super.getRawParams() are included.
        val params: MutableMap<String?, String?> = HashMap()
        params["assetId"] = assetId

        return params
    }

    override fun getHttpMethod(): Int = 0
    override fun getEndpoint(): String = "/rest/v1/getCurrentPosition"
}
