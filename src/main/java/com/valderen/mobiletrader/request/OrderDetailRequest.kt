package com.valderen.mobiletrader.request

import com.valderen.mobiletrader.network.result.CtrDetailResult
import com.valderen.mobiletrader.network.result.MexCallBack

class OrderDetailRequest(private val orderId: String, private val isSpot: Boolean) : ApiRequest() {
    /**
     * Non-spot orders use a form POST; spot orders use GET with order_id in the query string.
     */
    override fun getHttpMethod(): Int = if (!isSpot) 1 else 0

    override fun getEndpoint(): String = if (isSpot) "/crypto/rest/v1/contract/matchInfo" else "/crypto/rest/v1/spot/detail"

    override fun getRawParams(): Map<String, String> = mapOf("order_id" to orderId)

    fun fetch(back: MexCallBack) {
        setCallback(back)
        send(CtrDetailResult::class.java)
    }
}
