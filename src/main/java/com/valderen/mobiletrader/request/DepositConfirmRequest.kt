/*
 * Confirms a deposit by sending token, amount, chain type and address, all as caller-supplied
 * strings, and expects a DepositConfirmResult after execute stores the callback.
 */
package com.valderen.mobiletrader.request

import com.valderen.mobiletrader.network.result.DepositConfirmResult
import com.valderen.mobiletrader.network.result.MexCallBack

/**
 * POST /wallet/rest/v1/depositConfirm
 */
class DepositConfirmRequest(
    private val tokenId: String,
    private val amount: String,
    private val chainType: String,
    private val address: String
) : ApiRequest() {

    override fun getHttpMethod(): Int {
        return 1
    }

    override fun getEndpoint(): String {
        return "/wallet/rest/v1/depositConfirm"
    }

    override fun getRawParams(): MutableMap<String, String> {
        // The address constructor value goes out under the key toAddress; the other three keep
        // their field names.
        return hashMapOf(
            "tokenId" to tokenId,
            "amount" to amount,
            "chainType" to chainType,
            "toAddress" to address
        )
    }

    fun execute(back: MexCallBack) {
        callback = back
        send(DepositConfirmResult::class.java)
    }
}
