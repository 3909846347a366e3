/*
 * Fetches the assets in one category. The integer cateId is turned into a string parameter, and
 * the reply is parsed as AssetLabelResult.
 */
package com.valderen.mobiletrader.request

import com.valderen.mobiletrader.network.result.AssetLabelResult
import com.valderen.mobiletrader.network.result.MexCallBack

class AssetListByCategoryRequest(private val cateId: Int) : ApiRequest() {

    fun send(back: MexCallBack) {

        callback = back
        send(AssetLabelResult::class.java)
    }


    override fun getRawParams(): MutableMap<String?, String?> {

        val params: MutableMap<String?, String?> = HashMap()
        // toString gives the decimal form, so cateId 7 is sent as "7".
        params["cateId"] = cateId.toString()

        return params
    }

    override fun getHttpMethod(): Int = 0
    override fun getEndpoint(): String = "/rest/v1/getAssetListByCate"
}
