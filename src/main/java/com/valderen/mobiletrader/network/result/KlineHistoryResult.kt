/*
 * Response subclass carrying chart history: a period label, a symbolId and an ArrayList of
 * KLineEntity bars; getResponse passes assetId, peroid and timestamp to KlineHistoryRequest and
 * sends it.
 */
package com.valderen.mobiletrader.network.result

import com.valderen.mobiletrader.request.KlineHistoryRequest
import com.github.fujianlian.klinechart.KLineEntity

class KlineHistoryResult : Response() {
    var data: HistoryDatas? = null

    class HistoryDatas {
        var period: String? = null
        var symbolId: Int = 0
        var trendbarList: ArrayList<KLineEntity>? = null
        /**
         * Defaults to 1.0 rather than 0 when unset.
         */
        var spread: Float = 1.0f
    }

    companion object {
        fun getResponse(
            assetId: String, peroid: String, timestamp: Long,
            callBack: MexCallBack
        ) {
            KlineHistoryRequest(assetId, peroid, timestamp).send(callBack)
        }
    }

}
