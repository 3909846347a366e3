/*
 * Fetches deposit coin data with no parameters of its own; execute stores the callback, then sends
 * expecting a CoinAddressResult.
 */
package com.valderen.mobiletrader.request

import com.valderen.mobiletrader.network.result.CoinAddressResult
import com.valderen.mobiletrader.network.result.MexCallBack

/**
 * GET /wallet/rest/v1/depositCoin
 */
class DepositCoinRequest : ApiRequest() {

    override fun getHttpMethod(): Int {
        return 0
    }

    override fun getEndpoint(): String {
        return "/wallet/rest/v1/depositCoin"
    }

    fun execute(back: MexCallBack) {
        callback = back
        send(CoinAddressResult::class.java)
    }
}
