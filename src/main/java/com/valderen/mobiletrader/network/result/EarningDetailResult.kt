/*
 * Holds the referral earning detail rows for one key; getResponse builds a ReferralDetailRequest
 * from that key and runs execute with the callback.
 */
package com.valderen.mobiletrader.network.result

import com.valderen.mobiletrader.network.model.EarningDetail
import com.valderen.mobiletrader.request.ReferralDetailRequest

class EarningDetailResult : Response() {
    var data: MutableList<EarningDetail>? = null
    companion object {
        fun getResponse(key: String, callback: MexCallBack) {
            ReferralDetailRequest(key).execute(callback)
        }
    }
}
