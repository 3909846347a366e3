/*
 * Builds a request to the account transfer log endpoint from two constructor strings; execute
 * stores the callback and then sends, expecting a CoinTransferLogResult.
 */
package com.valderen.mobiletrader.request

import com.valderen.mobiletrader.network.result.CoinTransferLogResult
import com.valderen.mobiletrader.network.result.MexCallBack

/**
 * POST /user/rest/v1/accountTransferLog
 */
class AccountTransferLogRequest(
    private val accountId: String,
    private val aid: String,
) : ApiRequest() {

    override fun getHttpMethod(): Int {
        return 1
    }

    override fun getEndpoint(): String {
        return "/user/rest/v1/accountTransferLog"
    }

    override fun getRawParams(): MutableMap<String, String> {
        // accountId is sent under the key accountType and aid under tokenId.
        return hashMapOf("accountType" to accountId, "tokenId" to aid)
    }

    fun execute(back: MexCallBack) {
        callback = back
        send(CoinTransferLogResult::class.java)
    }
}
