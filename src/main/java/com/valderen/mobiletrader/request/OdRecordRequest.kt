/*
 * Fetches records from the getOdRecord endpoint with no parameters and passes MiningResult as the
 * result type to the inherited send.
 */
package com.valderen.mobiletrader.request

import com.valderen.mobiletrader.network.result.MexCallBack
import com.valderen.mobiletrader.network.result.MiningResult

class OdRecordRequest : ApiRequest() {

    override fun getEndpoint(): String = "/od/rest/v1/getOdRecord"

    override fun getHttpMethod(): Int = 0

    fun send(back: MexCallBack) {
        this.callback = back
        send(MiningResult::class.java)
    }
}
