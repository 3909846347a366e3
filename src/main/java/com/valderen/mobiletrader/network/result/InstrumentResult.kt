/*
 * Response subclass whose data holds a list of TradingTime windows, each a start and end Long
 * defaulting to 0; getResponse calls fetch, not send, on an InstrumentRequest built from assetId.
 */
package com.valderen.mobiletrader.network.result

import com.valderen.mobiletrader.request.InstrumentRequest

class InstrumentResult : Response() {
    var data: InstrumentDetail? = null

    class InstrumentDetail {
        var tradingTime: List<TradingTime>? = null
    }

    class TradingTime {
        var end: Long = 0L
        var start: Long = 0L
    }

    companion object {
        fun getResponse(assetId: String, callBack: MexCallBack) {
            InstrumentRequest(assetId).fetch(callBack)
        }
    }

}
