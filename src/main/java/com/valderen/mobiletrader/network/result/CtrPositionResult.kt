/*
 * Holds a token's contract positions as ContractPosition items; getResponse builds a
 * PositionsRequest from the token id and sends it with the callback.
 */
package com.valderen.mobiletrader.network.result

import com.valderen.mobiletrader.network.model.ContractPosition
import com.valderen.mobiletrader.request.PositionsRequest

class CtrPositionResult : Response() {
    var data: ArrayList<ContractPosition>? = null

    companion object {
        fun getResponse(tokenId: String, callback: MexCallBack) {
            val request = PositionsRequest(tokenId)
            request.send(callback)
        }
    }
}
