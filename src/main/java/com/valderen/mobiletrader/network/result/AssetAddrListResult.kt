/*
 * Pairs a nullable list of CoinAddress entries with a companion helper that starts an
 * AddressListRequest.
 */
package com.valderen.mobiletrader.network.result

import com.valderen.mobiletrader.request.AddressListRequest
import com.valderen.mobiletrader.network.model.CoinAddress

class AssetAddrListResult : Response() {

    var data: List<CoinAddress>? = null

    companion object {
        /**
         * aid and chainType are passed in that order to the request, and this helper calls execute
         * rather than send.
         */
        fun getResponse(aid: String, chainType: String, callback: MexCallBack) {
            val request = AddressListRequest(aid, chainType)
            request.execute(callback)
        }
    }
}
