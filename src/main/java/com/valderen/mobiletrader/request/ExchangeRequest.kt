/*
 * Fetches exchange data for one category. The integer cateId is sent as its decimal string, and
 * the reply is parsed as ExchangeResult.
 */
package com.valderen.mobiletrader.request

import com.valderen.mobiletrader.network.result.ExchangeResult
import com.valderen.mobiletrader.network.result.MexCallBack

class ExchangeRequest(private val cateId: Int) : ApiRequest() {

    fun send(back: MexCallBack) {

        callback = back
        send(ExchangeResult::class.java)
    }

    override fun getRawParams(): MutableMap<String?, String?> {

        val params: MutableMap<String?, String?> = HashMap()
        // For example, cateId 12 goes out as "12".
        params["cateId"] = cateId.toString()

        return params
    }

    override fun getHttpMethod(): Int = 0
    override fun getEndpoint(): String = "/rest/v1/getExchange"
}
