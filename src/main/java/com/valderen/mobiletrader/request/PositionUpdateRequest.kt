/*
 * Sends new stop-loss and take-profit values for a position id. updateType chooses between two v2
 * endpoints, while the parameters, method and Response type stay the same.
 */
package com.valderen.mobiletrader.request

import com.valderen.mobiletrader.network.result.MexCallBack
import com.valderen.mobiletrader.network.result.Response
import java.util.HashMap

class PositionUpdateRequest(
    private val positionId: String,
    private val stopLoss: Float,
    private val takeProfit: Float,
    private val updateType: Int
) : ApiRequest() {

    fun send(back: MexCallBack) {

        callback = back
        send(Response::class.java)
    }

    override fun getRawParams(): MutableMap<String?, String?> {
        val params: MutableMap<String?, String?> = HashMap()
        params["id"] = positionId
        // Float.toString gives values such as "1.5" or "0.0", and the appended empty string
        // changes nothing.
        params["stopLoss"] = stopLoss.toString() + ""
        params["takeProfit"] = takeProfit.toString() + ""
        return params
    }

    /**
     * Only updateType 1 selects updatePosition; every other value, including 0, goes to
     * changeOrder.
     */
    override fun getEndpoint(): String = if (updateType == 1) {
            "/rest/v2/updatePosition"
        } else {
            "/rest/v2/changeOrder"
        }

    override fun getHttpMethod(): Int = 1
}
