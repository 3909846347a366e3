/*
 * Fetches the assets of one category on one exchange. Both integer ids are sent as decimal strings
 * under cateId and exchangeId, and the reply is parsed as AssetListInCategoryResult.
 */
package com.valderen.mobiletrader.request

import com.valderen.mobiletrader.network.result.AssetListInCategoryResult
import com.valderen.mobiletrader.network.result.MexCallBack
import java.util.HashMap

class AssetListByExchangeRequest(private val exchangeId: Int, private val cateId: Int) : ApiRequest() {

    fun send(back: MexCallBack) {

        callback = back
        send(AssetListInCategoryResult::class.java)
    }

    override fun getRawParams(): MutableMap<String?, String?> {

        val params = HashMap<String?, String?>()
        params["cateId"] = cateId.toString()
        params["exchangeId"] = exchangeId.toString()

        return params
    }


    /**
     * This uses method code 1, while the single-category listing and ExchangeRequest use 0.
     */
    override fun getHttpMethod(): Int = 1
    override fun getEndpoint(): String = "/rest/v1/getAssetListByExchange"
}
