/*
 * Response subclass grouping positions and pending orders by kind: contract positions and
 * pendings, finance positions and pendings as Position models, and spot pendings as CryptoPending.
 * getResponse sends a PositionAndPendingRequest with the callback.
 */
package com.valderen.mobiletrader.network.result

import com.valderen.mobiletrader.network.model.ContractPending
import com.valderen.mobiletrader.network.model.ContractPosition
import com.valderen.mobiletrader.network.model.CryptoPending
import com.valderen.mobiletrader.network.model.Position
import com.valderen.mobiletrader.request.PositionAndPendingRequest

class PositionPendingResult : Response() {

    var data: PositionPending? = null

    class PositionPending {
        var contractPosition: List<ContractPosition>? = null
        var contractPending: List<ContractPending>? = null
        /**
         * Only financePosition is a mutable ArrayList; the other lists are read-only List.
         */
        var financePosition: ArrayList<Position>? = null
        var financePending: List<Position>? = null
        var spotPending: List<CryptoPending>? = null
    }

    companion object {
        fun getResponse(callBack: MexCallBack) {
            PositionAndPendingRequest().send(callBack)
        }
    }

}
