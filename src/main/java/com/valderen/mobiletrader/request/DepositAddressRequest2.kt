/*
 * Requests a deposit address for a given amount on a chain, sending amount and chainType as
 * camelCase keys under the wallet path. The reply is parsed as CoinAddressResult.
 */
package com.valderen.mobiletrader.request

import com.valderen.mobiletrader.network.result.CoinAddressResult
import com.valderen.mobiletrader.network.result.MexCallBack

class DepositAddressRequest2(private val amount: String, private val chainType: String) : ApiRequest() {

    fun send(back: MexCallBack) {

        callback = back
        send(CoinAddressResult::class.java)
    }


    override fun getRawParams(): MutableMap<String?, String?> {

        val params = HashMap<String?, String?>()
        // The amount is passed on as the caller's string, with no parsing or checks.
        params["amount"] = amount
        params["chainType"] = chainType

        return params
    }

    override fun getHttpMethod(): Int = 1
    override fun getEndpoint(): String = "/wallet/rest/v1/depositAddress"
}
