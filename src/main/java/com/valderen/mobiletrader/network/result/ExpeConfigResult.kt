/*
 * Holds one ExpeConfig of four float amounts and an integer status; getResponse sends a
 * parameterless ExpMoneyInfoRequest with the callback.
 */
package com.valderen.mobiletrader.network.result

import com.valderen.mobiletrader.request.ExpMoneyInfoRequest

class ExpeConfigResult : Response() {
    class ExpeConfig {
        var available: Float = 0f
        var expMoney: Float = 0f
        var expPercent: Float = 0f
        var maxMoney: Float = 0f
        var status: Int = 0
    }

    var data: ExpeConfig? = null

    companion object {
        fun getResponse(callback: MexCallBack) {
            val req = ExpMoneyInfoRequest()
            req.send(callback)
        }
    }
}
