package com.valderen.mobiletrader.request

import com.valderen.mobiletrader.network.result.MexCallBack
import com.valderen.mobiletrader.network.result.Response

/**
 * Transfer fund in accounts.
 *
 * @param fromAcc  source account type
 * @param toAcc    target account type
 * @param amount   amount to transfer
 * @param aid      token id
 * @param code     verification code, sent only when not empty
 */
class AccountTransferRequest(private val fromAcc: String, private val toAcc: String, private val amount: String, private val aid: String, private val code: String) : ApiRequest() {

    fun send(back: MexCallBack) {

        callback = back
        send(Response::class.java)
    }

    override fun getRawParams(): MutableMap<String?, String?> {

        // Starts from the base map rather than a new one, so base parameters stay in the request.
        val params = super.getRawParams()
        params["from_account_type"] = fromAcc
        params["to_account_type"] = toAcc
        // An empty code leaves verify_code out entirely instead of sending an empty value.
        if (code.isNotEmpty()) {

            params["verify_code"] = code
        }
        params["amount"] = amount
        params["token_id"] = aid

        return params
    }

    override fun getHttpMethod(): Int = 1
    override fun getEndpoint(): String = "/user/rest/v1/accountTransfer"
}
