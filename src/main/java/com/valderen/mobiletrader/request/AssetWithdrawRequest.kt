/*
 * Submits a token withdrawal built from a Withdraw model. Destination, chain, token, fee, quantity
 * and the three verification codes are copied into snake_case parameters, the fund password is
 * passed through HashUtils.hash, and a plain Response comes back.
 */
package com.valderen.mobiletrader.request

import com.valderen.mobiletrader.network.model.Withdraw
import com.valderen.mobiletrader.network.result.MexCallBack
import com.valderen.mobiletrader.network.result.Response
import com.valderen.mobiletrader.util.HashUtils

class AssetWithdrawRequest(private val withdraw: Withdraw) : ApiRequest() {

    fun send(back: MexCallBack) {

        callback = back
        send(Response::class.java)
    }

    override fun getRawParams(): MutableMap<String?, String?> {

        val params = HashMap<String?, String?>()

        params["address"] = withdraw.address
        // The model's tag field is sent under the key address_ext.
        params["address_ext"] = withdraw.tag
        params["chain_type"] = withdraw.chainType
        params["token_id"] = withdraw.tokenId
        params["miner_fee"] = withdraw.minerFee
        params["quantity"] = withdraw.quantity
        params["ga_code"] = withdraw.gaCode
        params["email_code"] = withdraw.emailCode
        params["phone_code"] = withdraw.phoneCode
        // Only the HashUtils.hash output of the fund password enters the map, under trade_passwd;
        // the value as entered is not placed in it.
        params["trade_passwd"] = HashUtils.hash(withdraw.fundPwd)

        return params
    }

    override fun getHttpMethod(): Int = 1
    override fun getEndpoint(): String = "/asset/rest/v1/withdraw"
}
