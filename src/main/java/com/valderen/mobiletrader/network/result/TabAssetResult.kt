/*
 * Reply type for assets grouped by category, requested by cateName through
 * AssetByCateRequest.execute.
 */
package com.valderen.mobiletrader.network.result

import com.valderen.mobiletrader.request.AssetByCateRequest
import com.valderen.mobiletrader.network.model.Asset
import java.util.ArrayList

class TabAssetResult: Response() {

    var data: ArrayList<CateAssets>? = null

    class CateAssets {
        var assets: List<Asset>? = null
        /**
         * The nesting is recursive: each CateAssets may hold child categories in kids, so reading
         * the full tree means descending until kids is null or empty.
         */
        var kids: List<CateAssets>? = null
        var cateName: String = ""
        var lanKey: String = ""
    }

    companion object {
        fun getResponse(cateName: String, callback: MexCallBack) {
            AssetByCateRequest(cateName).execute(callback)
        }
    }
}
