/*
 * Fetches withdrawal history for one token. tokenId is sent as token_id, and the reply is parsed
 * as CoinWithdrawHistoryResult.
 */
package com.valderen.mobiletrader.request

import com.valderen.mobiletrader.network.result.CoinWithdrawHistoryResult
import com.valderen.mobiletrader.network.result.MexCallBack

class AssetWithdrawListRequest(private val tokenId: String) : ApiRequest() {

    fun send(back: MexCallBack) {

        callback = back
        send(CoinWithdrawHistoryResult::class.java)
    }

    override fun getRawParams(): MutableMap<String?, String?> {

        // Unlike the deposit history request, no limit is sent here, only the token id.
        val params: MutableMap<String?, String?> = HashMap<String?, String?>()
        params["token_id"] = tokenId

        return params
    }

    override fun getHttpMethod(): Int = 0
    override fun getEndpoint(): String = "/crypto/rest/v1/asset/withdraw/list"
}
