/*
 * Describes the stop-loss and stop-profit settings for one side of a token; getResponse passes the
 * token id and side to a StopProfitLossGetRequest and hands it the callback.
 */
package com.valderen.mobiletrader.network.result

import com.valderen.mobiletrader.request.StopProfitLossGetRequest

class CtrLimitGetResult : Response() {
    /**
     * isLong is text, not a Boolean, matching the String side argument of getResponse.
     */
    class LossProfit(
            var isLong: String,
            var stopLoss: Boolean,
            var stopLossPrice: String,
            var stopProfit: Boolean,
            var stopProfitPrice: String,
            var symbolId: String)

    var data: LossProfit? = null

    companion object {
        fun getResponse(token_id: String, isLong: String, callback: MexCallBack) {
            val req = StopProfitLossGetRequest(token_id, isLong)
            req.send(callback)
        }
    }

}
