/*
 * Pairs a nullable AccountInfo payload with a companion helper that starts an AssetBalanceRequest
 * for one account type.
 */
package com.valderen.mobiletrader.network.result

import com.valderen.mobiletrader.request.AssetBalanceRequest
import com.valderen.mobiletrader.network.model.AccountInfo

class AccountInfoResult : Response() {

    var data: AccountInfo? = null

    companion object {
        /**
         * account_type goes unchanged into the request constructor, and the callback goes to send.
         */
        fun getResponse(account_type: String, callback: MexCallBack) {
            val request = AssetBalanceRequest(account_type)
            request.send(callback)
        }
    }


}
