/*
 * Asks whether markets are open for the given ids and expects a MarketOpenResult; the ids are sent
 * unchanged under the symbolId key.
 */
package com.valderen.mobiletrader.request

import com.valderen.mobiletrader.network.result.MarketOpenResult
import com.valderen.mobiletrader.network.result.MexCallBack

class MarketIsOpenRequest(
    private var ids: String
) : ApiRequest() {

    override fun getEndpoint(): String = "/rest/v1/marketIsOpen"

    /**
     * Builds a fresh map, so nothing from super.getRawParams() is included.
     */
    override fun getRawParams(): MutableMap<String, String> {
        return mutableMapOf("symbolId" to ids)
    }

    override fun getHttpMethod(): Int = 1

    fun send(back: MexCallBack) {
        this.callback = back
        send(MarketOpenResult::class.java)
    }
}
