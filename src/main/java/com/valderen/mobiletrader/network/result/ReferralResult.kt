/*
 * Reply type for the referral lookup, carrying an optional Referral with an id and a link.
 */
package com.valderen.mobiletrader.network.result

import com.valderen.mobiletrader.request.ReferralRequest

class ReferralResult: Response() {

    var data: Referral? = null


    companion object {
        /**
         * Sends a new ReferralRequest and passes it the caller's callback.
         */
        fun getResponse(callback: MexCallBack) {
            ReferralRequest().send(callback)
        }
    }

    class Referral{
        var id: String = ""
        var link: String = ""
    }
}
