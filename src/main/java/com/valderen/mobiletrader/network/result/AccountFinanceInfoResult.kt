/*
 * Pairs a nullable AccountInfo payload with a companion helper that starts a FinanceAccountRequest
 * taking no arguments.
 */
package com.valderen.mobiletrader.network.result

import com.valderen.mobiletrader.request.FinanceAccountRequest
import com.valderen.mobiletrader.network.model.AccountInfo

class AccountFinanceInfoResult : Response() {

    var data: AccountInfo? = null

    companion object {
        /**
         * Builds a fresh request on each call and passes the callback to its send method; nothing
         * is returned.
         */
        fun getResponse(callback: MexCallBack) {
            val spotInfoRequest = FinanceAccountRequest()
            spotInfoRequest.send(callback)
        }
    }

}
