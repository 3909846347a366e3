/*
 * Requests a page of bonus history from /bonus/rest/v1/history with method code 0, and passes
 * BonusHistoryResult to the inherited send.
 */
package com.valderen.mobiletrader.request

import com.valderen.mobiletrader.network.result.BonusHistoryResult
import com.valderen.mobiletrader.network.result.MexCallBack

class BonusHistoryRequest(private val pageNo: Int, private val pageSize: Int) : ApiRequest() {

    fun send(back: MexCallBack) {
        callback = back
        send(BonusHistoryResult::class.java)
    }

    /**
     * Both ints are turned into decimal strings with no check, so pageNo 2 and pageSize 20 become
     * "2" and "20", and zero or negative values go out as given.
     */
    override fun getRawParams(): MutableMap<String, String> = mutableMapOf("pageNo" to pageNo.toString(), "pageSize" to pageSize.toString())

    override fun getHttpMethod(): Int = 0

    override fun getEndpoint(): String = "/bonus/rest/v1/history"
}
