/*
 * Pairs a nullable list of Bonus entries with a companion helper that starts a paged
 * BonusHistoryRequest.
 */
package com.valderen.mobiletrader.network.result

import com.valderen.mobiletrader.request.BonusHistoryRequest
import com.valderen.mobiletrader.network.model.Bonus

class BonusHistoryResult : Response() {

    var data: List<Bonus>? = null

    companion object {
        /**
         * pageNo and pageSize pass through unchanged, so any paging rules are left to the request.
         */
        fun getResponse(pageNo: Int, pageSize: Int, callback: MexCallBack) {
            val request = BonusHistoryRequest(pageNo, pageSize)
            request.send(callback)
        }
    }
}
