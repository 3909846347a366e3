/*
 * Pairs a nullable list of FlowResult records with a helper that starts a BalanceFlowRequest. Each
 * record describes one balance movement, with an optional CoinFlow detail and an optional string
 * map in ext.
 */
package com.valderen.mobiletrader.network.result

import com.valderen.mobiletrader.request.BalanceFlowRequest
import com.valderen.mobiletrader.network.model.CoinFlow

class AssetFlowResult : Response() {
    var data: List<FlowResult>? = null

    /**
     * All fields are mutable and set through the constructor, and detail and ext are the only
     * nullable ones.
     */
    class FlowResult(
        var type: String,
        var amount: String,
        var state: String,
        var detail: CoinFlow?,
        var scale: Int,
        var itemCount: Int,
        var tokenId: String,
        var accountId: String,
        var ts: Long,
        var ext: HashMap<String, String>?
    )

    companion object {
        /**
         * All four arguments pass through unchanged to BalanceFlowRequest in the order account,
         * aid, timestamp, withTimestamp, and the callback goes to execute.
         */
        fun getResponse(
            account: String,
            aid: String,
            timestamp: Long,
            withTimestamp: Boolean,
            callback: MexCallBack
        ) {
            val request = BalanceFlowRequest(account, aid, timestamp, withTimestamp)
            request.execute(callback)

        }

    }
}
