/*
 * Response subclass holding Position models; getResponse sends a CurrentPositionRequest built from
 * assetId with mexCallBack.
 */
package com.valderen.mobiletrader.network.result

import com.valderen.mobiletrader.network.model.Position
import com.valderen.mobiletrader.request.CurrentPositionRequest

class PositionResult : Response() {

    var data: List<Position>? = null

    companion object {
        fun getResponse(assetId: String, mexCallBack: MexCallBack) {
            CurrentPositionRequest(assetId).send(mexCallBack)
        }
    }
}
