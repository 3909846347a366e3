/*
 * Holds a token's pending contract orders as ContractPending items; getResponse builds an
 * OpenOrdersRequest from the token id and sends it with the callback.
 */
package com.valderen.mobiletrader.network.result

import com.valderen.mobiletrader.network.model.ContractPending
import com.valderen.mobiletrader.request.OpenOrdersRequest

class CtrPendingResult : Response() {

    var data: List<ContractPending>? = null

    companion object {
        fun getResponse(tokenId: String, callback: MexCallBack) {
            val req = OpenOrdersRequest(tokenId)
            req.send(callback)
        }
    }
}
