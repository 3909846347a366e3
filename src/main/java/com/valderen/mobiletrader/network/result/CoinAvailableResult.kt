/*
 * Response wrapper whose optional data pairs an amount string with a success flag; the companion
 * builds a TransferAvailableRequest from the account type and aid and executes it.
 */
package com.valderen.mobiletrader.network.result

import com.valderen.mobiletrader.request.TransferAvailableRequest

class CoinAvailableResult: Response() {
    var data: CoinAva? = null

    data class CoinAva(
        var amount: String,
        var success: Boolean
    )

    companion object {
        fun getResponse(account_type: String, aid: String, callback: MexCallBack) {
            TransferAvailableRequest(
                account_type, aid
            ).execute(callback)
        }
    }
}
