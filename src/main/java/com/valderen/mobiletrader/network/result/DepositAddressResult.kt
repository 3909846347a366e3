/*
 * Holds the deposit address returned for one coin; getResponse passes the coin id and amount to a
 * DepositAddressRequest and runs execute with the callback.
 */
package com.valderen.mobiletrader.network.result

import com.valderen.mobiletrader.request.DepositAddressRequest

class DepositAddressResult : Response() {
    class DepositAddress {
        var coin: String = ""
        var address: String = ""
    }

    var data: DepositAddress? = null

    companion object {
        fun getResponse(coinId: Int, coinAmount: Float, callback: MexCallBack) {
            val req = DepositAddressRequest(coinId, coinAmount)
            req.execute(callback)

        }
    }
}
