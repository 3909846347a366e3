/*
 * Reply type for searching assets by name. getResponse wraps the name in a SearchAssetRequest, and
 * data holds a nullable Asset list.
 */
package com.valderen.mobiletrader.network.result

import com.valderen.mobiletrader.request.SearchAssetRequest
import com.valderen.mobiletrader.network.model.Asset

class SearchAssetResult: Response() {

    var data: List<Asset>? = null
    companion object {
        fun getResponse(name: String, callback: MexCallBack) {
            SearchAssetRequest(name).send(callback)
        }
    }
}
