/*
 * Holds the list of referral earnings, each with an amount, a name and a key; getResponse sends a
 * parameterless ReferralEarningRequest with the callback.
 */
package com.valderen.mobiletrader.network.result

import com.valderen.mobiletrader.request.ReferralEarningRequest

class EarningResult : Response() {
    /**
     * This nested class is separate from the EarningDetail model in network.model, though the
     * names match.
     */
    class EarningDetail {
        var amount: Float = 0f
        var name: String = ""
        var key: String = ""//key为用于取下级明细参数
    }

    var data: MutableList<EarningDetail>? = null
    companion object {
        fun getResponse(callback: MexCallBack) {
            val req = ReferralEarningRequest()
            req.send(callback)
        }
    }
}
