/*
 * Fetches news for one asset, passing assetId as the only parameter and NewsResult as the result
 * type to the inherited send.
 */
package com.valderen.mobiletrader.request

import com.valderen.mobiletrader.network.result.MexCallBack
import com.valderen.mobiletrader.network.result.NewsResult

class NewsRequest(
    private var assetId: String
) : ApiRequest() {

    override fun getEndpoint(): String = "/rest/v1/getNews"

    override fun getRawParams(): MutableMap<String, String> {
        return mutableMapOf("assetId" to assetId)
    }

    override fun getHttpMethod(): Int = 0

    fun send(back: MexCallBack) {
        this.callback = back
        send(NewsResult::class.java)
    }
}
