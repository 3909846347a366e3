/*
 * Fetches one page of deal history, expecting an OrderHistoryResult after execute stores the
 * callback.
 */
package com.valderen.mobiletrader.request

import com.valderen.mobiletrader.network.result.MexCallBack
import com.valderen.mobiletrader.network.result.OrderHistoryResult

class DealHistoryRequest(
    private val pageNo: Int,
    private val pageSize: Int
) : ApiRequest() {
    override fun getEndpoint() = "/rest/v1/getDealHistory"

    fun execute(back: MexCallBack) {
        callback = back
        send(OrderHistoryResult::class.java)
    }

    override fun getHttpMethod(): Int {
        return 0
    }

    override fun getRawParams(): MutableMap<String, String> {
        // Both Ints are sent as decimal text with no range check here, so pageNo 2 and pageSize 20
        // give "2" and "20".
        return hashMapOf("pageNo" to pageNo.toString(), "pageSize" to pageSize.toString())
    }
}
