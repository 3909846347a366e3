/*
 * Fetches crypto and currency data. getRawParams isn't overridden, so only base parameters go out.
 * send stores the callback and expects a BuyCryptoResult.
 */
package com.valderen.mobiletrader.request

import com.valderen.mobiletrader.network.result.BuyCryptoResult
import com.valderen.mobiletrader.network.result.MexCallBack

class CryptoAndCurrencyRequest() : ApiRequest() {

    override fun getEndpoint(): String {
        return "/rest/v1/getCryptoAndCurrency"
    }

    override fun getHttpMethod(): Int {
        return 0
    }


    fun send(back: MexCallBack?) {
        callback = back
        send(BuyCryptoResult::class.java)
    }

}
