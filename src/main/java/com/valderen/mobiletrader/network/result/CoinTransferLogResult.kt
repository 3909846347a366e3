/*
 * Response wrapper for a mutable list of transfer log entries, each with amount, ts, type, state
 * and itemCount; the companion executes an AccountTransferLogRequest built from accountId and aid.
 */
package com.valderen.mobiletrader.network.result

import com.valderen.mobiletrader.request.AccountTransferLogRequest

class CoinTransferLogResult: Response() {
    var data: ArrayList<TransLog>? = null

    class TransLog(
        var amount: String,
        var ts: Long,
        var type: String,
        var state: String,
        var itemCount: Int
    )

    companion object {
        fun getResponse(accountId: String, aid: String, callback: MexCallBack) {
            AccountTransferLogRequest(
                accountId, aid
            ).execute(callback)
        }
    }
}
