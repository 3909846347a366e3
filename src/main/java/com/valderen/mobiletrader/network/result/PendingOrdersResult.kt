/*
 * Response subclass holding Position models; getResponse builds a PendingOrdersRequest from
 * assetId and calls execute with the callback.
 */
package com.valderen.mobiletrader.network.result

import com.valderen.mobiletrader.network.model.Position
import com.valderen.mobiletrader.request.PendingOrdersRequest

class PendingOrdersResult: Response() {
    var data: List<Position>? = null

    companion object {
        fun getResponse(assetId: String, callBack: MexCallBack) {
            PendingOrdersRequest(assetId).execute(callBack)
        }
    }

}
