/*
 * Pairs a nullable list of AssetClass entries with a helper that starts an AssetClassRequest for
 * an integer asset type.
 */
package com.valderen.mobiletrader.network.result

import com.valderen.mobiletrader.request.AssetClassRequest
import com.valderen.mobiletrader.network.model.AssetClass

class AssetClassResult : Response() {

    var data: List<AssetClass>? = null

    companion object {
        /**
         * Creates a new request for each call and hands the callback to execute.
         */
        fun getResponse(assetType: Int, callback: MexCallBack) {
            val request =
                AssetClassRequest(assetType)
            request.execute(callback)
        }
    }
}
