/*
 * Response subclass holding an optional list of Asset models; getResponse calls execute on a new
 * PopAssetsRequest with the callback.
 */
package com.valderen.mobiletrader.network.result

import com.valderen.mobiletrader.network.model.Asset
import com.valderen.mobiletrader.request.PopAssetsRequest

class PopAssetsResult : Response() {
    var data: List<Asset>? = null
    companion object {
        fun getResponse(callBack: MexCallBack) {
            PopAssetsRequest().execute(callBack)
        }
    }

}
