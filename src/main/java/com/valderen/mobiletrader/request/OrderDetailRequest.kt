package com.valderen.mobiletrader.request

import com.valderen.mobiletrader.network.result.CtrDetailResult
import com.valderen.mobiletrader.network.result.MexCallBack

class OrderDetailRequest(private val orderId: String, private val isContract: Boolean) : ApiRequest() {
    /**
     * Spot orders use a form POST; contract orders use GET with order_id in the query string.
     */
    override fun getHttpMethod(): Int = if (!isContract) 1 else 0

    override fun getEndpoint(): String = if (isContract) "/crypto/rest/v1/contract/matchInfo" else "/crypto/rest/v1/spot/detail"

    override fun getRawParams(): Map<String, String> = mapOf("order_id" to orderId)

    fun fetch(back: MexCallBack) {
        setCallback(back)
        send(CtrDetailResult::class.java)
    }
}
