/*
 * Fetches one page of delivery records for an id and expects a StakeRecordResult.
 */
package com.valderen.mobiletrader.request

import com.valderen.mobiletrader.network.result.MexCallBack
import com.valderen.mobiletrader.network.result.StakeRecordResult

class DeliverRecordRequest(
    private var pageNo: Int,
    private var id: String
) : ApiRequest() {

    override fun getEndpoint(): String = "/staking/rest/v1/deliverRecord"

    override fun getRawParams(): MutableMap<String, String> {
        // The page size is fixed at 20, and pageNo is turned into its decimal text, so 3 is sent
        // as "3".
        return mutableMapOf(
            "id" to id,
            "pageNo" to "$pageNo",
            "pageSize" to "20"
        )
    }

    override fun getHttpMethod(): Int = 1

    fun send(back: MexCallBack) {
        this.callback = back
        send(StakeRecordResult::class.java)
    }
}
