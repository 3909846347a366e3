/*
 * Loads wallet records from /wallet/rest/v1/record with method code 0, and passes InOutResult to
 * the inherited send.
 */
package com.valderen.mobiletrader.request

import com.valderen.mobiletrader.network.result.InOutResult
import com.valderen.mobiletrader.network.result.MexCallBack

class InOutRecordRequest(private val pageNo: Int) : ApiRequest() {

    fun send(back: MexCallBack) {
        callback = back
        send(InOutResult::class.java)
    }

    /**
     * Only the page number is sent, with no page size, so 1 goes out as "1".
     */
    override fun getRawParams(): MutableMap<String, String> = mutableMapOf("pageNo" to pageNo.toString())

    override fun getHttpMethod(): Int = 0

    override fun getEndpoint(): String = "/wallet/rest/v1/record"
}
