/*
 * Response wrapper for a list of CryptoPending entries, fetched by sending a CryptoOpensRequest
 * built from one token id.
 */
package com.valderen.mobiletrader.network.result

import com.valderen.mobiletrader.request.CryptoOpensRequest
import com.valderen.mobiletrader.network.model.CryptoPending

class CryptoPendingResult: Response() {
    var data: List<CryptoPending>? = null;

    companion object {
        fun getResponse(tokenId: String, callback: MexCallBack) {
            CryptoOpensRequest(tokenId).send(callback)
        }
    }
}
