/*
 * Adds an asset to, or removes it from, the watch list. Both cases send only assetId with the same
 * method and parse a plain Response; the flag only chooses the endpoint.
 */
package com.valderen.mobiletrader.request

import com.valderen.mobiletrader.network.result.MexCallBack
import com.valderen.mobiletrader.network.result.Response

class AssetWatchListRequest(private val addToWatchList: Boolean, private val assetId: String) : ApiRequest() {

    fun send(back: MexCallBack) {

        callback = back
        send(Response::class.java)
    }

    override fun getRawParams(): MutableMap<String?, String?> {
        val params: MutableMap<String?, String?> = HashMap<String?, String?>()
        params["assetId"] = assetId
        return params
    }

    /**
     * true picks the add path and false the delete path. The flag is fixed at construction, so one
     * instance always hits the same endpoint.
     */
    override fun getEndpoint(): String = if (addToWatchList) {
            "/rest/v1/addAssetToWatchList"
        } else {
            "/rest/v1/deleteAssetInWatchList"
        }

    override fun getHttpMethod(): Int = 1
}
