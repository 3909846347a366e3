/*
 * Pairs a nullable list of Asset entries with a helper that starts an AssetListByCategoryRequest
 * for an integer category id.
 */
package com.valderen.mobiletrader.network.result

import com.valderen.mobiletrader.request.AssetListByCategoryRequest
import com.valderen.mobiletrader.network.model.Asset

class AssetLabelResult : Response() {

    var data: List<Asset>? = null

    companion object {
        /**
         * cateId goes unchanged to the request, and the callback goes to send.
         */
        fun getResponse(cateId: Int, callback: MexCallBack) {
            val request =
                AssetListByCategoryRequest(cateId)
            request.send(callback)
        }
    }


}
