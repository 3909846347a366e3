/*
 * Carries a Boolean data flag, false until set, with a helper that starts a BonusClaimRequest for
 * one id.
 */
package com.valderen.mobiletrader.network.result

import com.valderen.mobiletrader.request.BonusClaimRequest

class BonusClaimResult : Response() {



    var data: Boolean = false

    companion object {
        /**
         * The callback goes to send, and nothing is returned here.
         */
        fun getResponse(id: String, callback: MexCallBack) {
            val request = BonusClaimRequest(id)
            request.send(callback)
        }
    }
}
