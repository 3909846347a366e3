/*
 * Searches assets by name, which is sent unchanged as the only parameter, so an empty name still
 * goes out. The reply is parsed as SearchAssetResult.
 */
package com.valderen.mobiletrader.request

import com.valderen.mobiletrader.network.result.MexCallBack
import com.valderen.mobiletrader.network.result.SearchAssetResult

class SearchAssetRequest(private val name: String) : ApiRequest() {
    override fun getEndpoint(): String {
        return "/rest/v2/assetSearch"
    }

    override fun getHttpMethod(): Int {
        return 1
    }

    override fun getRawParams(): MutableMap<String, String> {
        return mutableMapOf("name" to name)
    }

    fun send(back: MexCallBack?) {
        callback = back
        send(SearchAssetResult::class.java)
    }
}
