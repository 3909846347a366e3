/*
 * Requests the asset balance for one account type and expects an AccountInfoResult; the account
 * type is sent as the single account_type parameter.
 */
package com.valderen.mobiletrader.request

import com.valderen.mobiletrader.network.result.AccountInfoResult
import com.valderen.mobiletrader.network.result.MexCallBack

class AssetBalanceRequest(
    private var accountType: String
) : ApiRequest() {

    override fun getEndpoint(): String = "/crypto/rest/v1/asset/balance"

    /**
     * Builds a fresh map rather than extending super.getRawParams(), so only account_type is
     * returned.
     */
    override fun getRawParams(): MutableMap<String, String> {
        return mutableMapOf("account_type" to accountType)
    }

    override fun getHttpMethod(): Int = 0

    fun send(back: MexCallBack) {
        this.callback = back
        send(AccountInfoResult::class.java)
    }
}
