/*
 * Response wrapper for a mutable list of CoinFlow records, fetched by sending an
 * AssetWithdrawListRequest built from one token id.
 */
package com.valderen.mobiletrader.network.result

import com.valderen.mobiletrader.request.AssetWithdrawListRequest
import com.valderen.mobiletrader.network.model.CoinFlow

class CoinWithdrawHistoryResult: Response() {
    var data: ArrayList<CoinFlow>? = null

    companion object {
        fun getResponse(tokenId: String, callback: MexCallBack) {
            AssetWithdrawListRequest(tokenId).send(callback)
        }
    }
}
