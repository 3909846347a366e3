/*
 * Requests a deposit address for a coin id and amount, expecting a DepositAddressResult after
 * execute stores the callback.
 */
package com.valderen.mobiletrader.request

import com.valderen.mobiletrader.network.result.DepositAddressResult
import com.valderen.mobiletrader.network.result.MexCallBack

class DepositAddressRequest(
    private val coinId: Int,
    private val coinAmount: Float
) : ApiRequest() {
    override fun getEndpoint(): String {
        return "/rest/v1/getDepositAddress"
    }

    fun execute(back: MexCallBack) {
        callback = back
        send(DepositAddressResult::class.java)
    }

    override fun getHttpMethod(): Int {
        return 1
    }

    override fun getRawParams(): MutableMap<String, String> {
        // coinAmount goes through Float.toString, so 0.5f gives "0.5" but 1.0E7f gives "1.0E7" in
        // exponent form.
        return hashMapOf("coinId" to coinId.toString(), "coinAmount" to coinAmount.toString())
    }
}
