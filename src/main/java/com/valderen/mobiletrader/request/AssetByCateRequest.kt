/*
 * Fetches assets for one category name, passed as the single parameter cateName; execute sets the
 * callback first, then sends expecting a TabAssetResult.
 */
package com.valderen.mobiletrader.request

import com.valderen.mobiletrader.network.result.MexCallBack
import com.valderen.mobiletrader.network.result.TabAssetResult

class AssetByCateRequest(private val cateName: String) : ApiRequest() {

    override fun getEndpoint() = "/rest/v1/getAssetByCate"

    override fun getHttpMethod() = 0

    override fun getRawParams(): MutableMap<String, String> {
        return hashMapOf("cateName" to cateName)
    }

    fun execute(callback: MexCallBack) {
        this.callback = callback
        send(TabAssetResult::class.java)
    }
}
