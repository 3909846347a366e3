/*
 * Queries transfer availability for one token and account type, expecting a CoinAvailableResult
 * after execute stores the callback.
 */
package com.valderen.mobiletrader.request

import com.valderen.mobiletrader.network.result.CoinAvailableResult
import com.valderen.mobiletrader.network.result.MexCallBack

class TransferAvailableRequest(
    private val accountType: String,
    private val aid: String
) : ApiRequest() {

    override fun getEndpoint() = "/crypto/rest/v1/asset/transfer/available"

    fun execute(back: MexCallBack) {
        callback = back
        send(CoinAvailableResult::class.java)
    }

    override fun getHttpMethod(): Int {
        return 1
    }

    override fun getRawParams(): MutableMap<String, String> {

        // Keys here are snake_case, account_type and token_id, unlike the camelCase accountType
        // and tokenId of the transfer log and balance flow requests.
        return hashMapOf("account_type" to accountType, "token_id" to aid)
    }
}
