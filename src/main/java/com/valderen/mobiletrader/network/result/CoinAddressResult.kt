/*
 * Response wrapper holding an optional list of Address entries, each an address, token id and
 * chain type; the companion runs a parameterless DepositCoinRequest through execute rather than
 * send.
 */
package com.valderen.mobiletrader.network.result

import com.valderen.mobiletrader.request.DepositCoinRequest

class CoinAddressResult: Response() {
    var data: List<Address>? = null

    data class Address(
        var address: String,
        var tokenId: String,
        var chainType: String
    )

    companion object {
        fun getResponse(callback: MexCallBack) {
            val request = DepositCoinRequest()
            request.execute(callback)
        }
    }

}
