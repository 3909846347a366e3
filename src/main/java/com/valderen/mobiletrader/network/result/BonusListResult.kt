/*
 * Pairs a nullable list of Bonus entries with a companion helper that starts a BonusListRequest
 * taking no arguments.
 */
package com.valderen.mobiletrader.network.result

import com.valderen.mobiletrader.request.BonusListRequest
import com.valderen.mobiletrader.network.model.Bonus

class BonusListResult : Response() {

    var data: List<Bonus>? = null

    companion object {
        fun getResponse(callback: MexCallBack) {
            val request = BonusListRequest()
            request.send(callback)
        }
    }

}
