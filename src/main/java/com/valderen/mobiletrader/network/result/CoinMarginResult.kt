/*
 * Response wrapper for a list of per-token margin figures, each held as a String rather than a
 * number; the companion executes a ContractAvailableRequest.
 */
package com.valderen.mobiletrader.network.result

import com.valderen.mobiletrader.request.ContractAvailableRequest

class CoinMarginResult: Response() {
    var data: List<CoinMargin>? = null

    class CoinMargin {
        var tokenId: String = ""
        var total: String = ""
        var positionMargin: String = ""
        var orderMargin: String = ""
        var availableMargin: String = ""
    }

    companion object {
        /**
         * tokenIds is a single String, passed to the request unchanged and never split here.
         */
        fun getResponse(tokenIds: String, callback: MexCallBack) {
            ContractAvailableRequest(
                tokenIds
            ).execute(callback)
        }
    }
}
