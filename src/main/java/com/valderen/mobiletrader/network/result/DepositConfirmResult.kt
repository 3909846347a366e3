/*
 * Receives a single text value after confirming a deposit; getResponse forwards token id, amount,
 * chain type and address unchanged to a DepositConfirmRequest and runs execute.
 */
package com.valderen.mobiletrader.network.result

import com.valderen.mobiletrader.request.DepositConfirmRequest

class DepositConfirmResult : Response() {
    var data: String? = null
    companion object {
        fun getResponse(tokenId: String, amount: String, chainType: String, address: String, callback: MexCallBack) {
            val req = DepositConfirmRequest(tokenId,amount,chainType,address)
            req.execute(callback)
        }
    }
}
