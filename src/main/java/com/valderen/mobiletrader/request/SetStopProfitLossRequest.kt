/*
 * Sets stop-loss and take-profit prices on a contract position and expects a plain Response.
 */
package com.valderen.mobiletrader.request

import com.valderen.mobiletrader.common.parseFloat
import com.valderen.mobiletrader.network.result.MexCallBack
import com.valderen.mobiletrader.network.result.Response

class SetStopProfitLossRequest(
    private var aid: String,
    private var lossPrice: String,
    private var profitPrice: String,
    private var isLong: String,
) : ApiRequest() {

    override fun getEndpoint(): String = "/crypto/rest/v1/contract/stopProfitLoss/set"

    override fun getRawParams(): MutableMap<String, String> {
        // Builds on the base map; symbol_id, exchange_id and is_long are always sent.
        val params = super.getRawParams()
        params["symbol_id"] = aid
        params["exchange_id"] = "726"
        params["is_long"] = isLong
        // Each price is included only when its parseFloat() result is above zero, so a caller can
        // leave out one side by passing a value that parses to zero or less.
        if (lossPrice.parseFloat() > 0) {
            params["stop_loss_price"] = lossPrice
        }
        if (profitPrice.parseFloat() > 0) {
            params["stop_profit_price"] = profitPrice
        }
        return params
    }

    override fun getHttpMethod(): Int = 1

    fun send(back: MexCallBack) {
        this.callback = back
        send(Response::class.java)
    }
}
