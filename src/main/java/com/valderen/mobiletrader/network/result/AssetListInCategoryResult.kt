/*
 * Pairs a nullable list of Asset entries with a helper that starts an AssetListByExchangeRequest
 * for one exchange and one category.
 */
package com.valderen.mobiletrader.network.result

import com.valderen.mobiletrader.request.AssetListByExchangeRequest
import com.valderen.mobiletrader.network.model.Asset

class AssetListInCategoryResult : Response() {

    var data: List<Asset>? = null

    companion object {
        /**
         * Both integer ids are passed in the order exchangeId, cateId, and the callback goes to
         * send.
         */
        fun getResponse(exchangeId: Int, cateId: Int, callback: MexCallBack) {
            val request =
                AssetListByExchangeRequest(exchangeId, cateId)
            request.send(callback)
        }
    }

}
