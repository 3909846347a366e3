/*
 * Holds per-token order settings, each with its list of risk-limit tiers; getResponse builds an
 * OrderSettingRequest from the token id and sends it with the callback.
 */
package com.valderen.mobiletrader.network.result

import com.valderen.mobiletrader.request.OrderSettingRequest

class CtrSettingResult : Response() {
    class RiskLimit(var initialMargin: String,
                    var maintainMargin: String,
                    var riskLimitAmount: String,
                    var side: String)
    /**
     * orderFee and orderSetting are typed Any, so callers must check and cast them before use.
     */
    class CtrSetting(var orderFee: Any,
                  var orderSetting: Any,
                  var riskLimit: List<RiskLimit>)

    var data: MutableList<CtrSetting>? = null

    companion object {
        fun getResponse(tokenId: String, callback: MexCallBack) {
            val request = OrderSettingRequest(tokenId)
            request.send(callback)
        }
    }
}
