/*
 * Pairs a nullable list of CoinFlow records with a helper that starts an AssetDepositListRequest
 * for one aid.
 */
package com.valderen.mobiletrader.network.result

import com.valderen.mobiletrader.request.AssetDepositListRequest
import com.valderen.mobiletrader.network.model.CoinFlow

class AssetInHistoryResult : Response() {

    var data: List<CoinFlow>? = null

    companion object {
        /**
         * A new request is built on each call, and the callback is handed to send.
         */
        fun getResponse(aid: String, callback: MexCallBack) {
            val request = AssetDepositListRequest(aid)
            request.send(callback)
        }
    }
}
