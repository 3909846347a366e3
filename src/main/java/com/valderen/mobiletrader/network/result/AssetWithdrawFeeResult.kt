/*
 * Pairs a nullable CoinFee payload with a helper that starts a WithdrawFeeRequest for one aid on
 * one chain type.
 */
package com.valderen.mobiletrader.network.result

import com.valderen.mobiletrader.request.WithdrawFeeRequest
import com.valderen.mobiletrader.network.model.CoinFee

class AssetWithdrawFeeResult : Response() {

    var data: CoinFee? = null

    companion object {
        /**
         * aid comes before chainType, which is the same order the request constructor receives.
         */
        fun getResponse(aid: String, chainType: String, callback: MexCallBack) {
            val request = WithdrawFeeRequest(aid, chainType)
            request.send(callback)
        }
    }
}
