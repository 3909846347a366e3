/*
 * Pairs a nullable Asset payload with a companion helper that starts an AssetDetailRequest for one
 * asset id.
 */
package com.valderen.mobiletrader.network.result

import com.valderen.mobiletrader.request.AssetDetailRequest
import com.valderen.mobiletrader.network.model.Asset

class AssetDetailResult : Response() {

    var data: Asset? = null

    companion object {

        /**
         * The assetId string goes straight into the request, which is run through execute.
         */
        fun getResponse(assetId: String, callback: MexCallBack) {
            val request = AssetDetailRequest(assetId)
            request.execute(callback)
        }
    }
}
