/*
 * Pairs a nullable list of Trade records with a companion helper that starts a BonusTradesRequest
 * for one id.
 */
package com.valderen.mobiletrader.network.result

import com.valderen.mobiletrader.request.BonusTradesRequest

class BonusTradesResult : Response() {



    /**
     * time defaults to 0 and the other fields default to empty strings, and volume and lot are
     * held as strings rather than numbers.
     */
    class Trade {
        var time: Long = 0
        var tradeVolume: String = ""
        var tradeLot: String = ""
        var assetName: String = ""
        var bonusId: String = ""
    }

    var data: List<Trade>? = null

    companion object {
        /**
         * This helper calls fetch on the request rather than send or execute.
         */
        fun getResponse(id: String, callback: MexCallBack) {
            val request = BonusTradesRequest(id)
            request.fetch(callback)
        }
    }
}
