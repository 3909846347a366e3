/*
 * Fetches asset classes for a numeric asset type; execute stores the callback and sends, expecting
 * an AssetClassResult.
 */
package com.valderen.mobiletrader.request

import com.valderen.mobiletrader.network.result.AssetClassResult
import com.valderen.mobiletrader.network.result.MexCallBack

/**
 * 资产分类
 */
class AssetClassRequest(private val assetType: Int) : ApiRequest() {

    override fun getEndpoint() = "/rest/v1/getAssetClass"

    override fun getHttpMethod() = 0

    override fun getRawParams(): MutableMap<String, String> {
        // The Int is sent as its decimal text under the key type, so 2 becomes "2".
        return hashMapOf("type" to assetType.toString())
    }

    fun execute(callback: MexCallBack) {
        this.callback = callback
        send(AssetClassResult::class.java)
    }
}
