/*
 * Fetches instrument details with a GET whose query is assetId=<id>, which also makes the URL
 * distinct per asset for the duplicate check; the reply parses as InstrumentResult.
 */
package com.valderen.mobiletrader.request

import com.valderen.mobiletrader.network.result.InstrumentResult
import com.valderen.mobiletrader.network.result.MexCallBack

class InstrumentRequest(private val assetId: String) : ApiRequest() {
    override fun getHttpMethod(): Int = 0

    override fun getEndpoint(): String = "/rest/v1/getInstrumentDetails"

    override fun getRawParams(): Map<String, String> = mapOf("assetId" to assetId)

    fun fetch(back: MexCallBack) {
        setCallback(back)
        send(InstrumentResult::class.java)
    }
}
