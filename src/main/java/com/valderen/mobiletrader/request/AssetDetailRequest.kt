/*
 * Looks up one asset by id on the v2 detail endpoint, with assetId as the only parameter; execute
 * stores the callback, then sends expecting an AssetDetailResult.
 */
package com.valderen.mobiletrader.request

import com.valderen.mobiletrader.network.result.AssetDetailResult
import com.valderen.mobiletrader.network.result.MexCallBack

class AssetDetailRequest(private val assetId: String) : ApiRequest() {

    override fun getEndpoint() = "/rest/v2/getAssetDetail"

    override fun getHttpMethod() = 0

    override fun getRawParams(): MutableMap<String, String> {
        return hashMapOf("assetId" to assetId)
    }

    fun execute(callback: MexCallBack) {
        this.callback = callback
        send(AssetDetailResult::class.java)
    }
}
