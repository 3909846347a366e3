/*
 * Pairs a nullable payload of crypto and currency lists with a companion helper that starts a
 * CryptoAndCurrencyRequest taking no arguments.
 */
package com.valderen.mobiletrader.network.result

import com.valderen.mobiletrader.request.CryptoAndCurrencyRequest
import com.valderen.mobiletrader.network.model.CryptoInfo
import com.valderen.mobiletrader.network.model.Payments

class BuyCryptoResult : Response() {


    /**
     * Both lists are non-null in the type, unlike the outer data field, and their property names
     * start with capitals.
     */
    class CryptoCurrencyInfo(
        var Crypto: List<CryptoInfo>,
        var Currency: List<CurrencyInfo>
    )


    /**
     * Each currency symbol carries its own list of Payments options.
     */
    class CurrencyInfo(
        var symbol: String,
        var paymentOptions: List<Payments>
    )

    var data: CryptoCurrencyInfo? = null

    companion object {
        /**
         * The callback goes to send.
         */
        fun getResponse(callback: MexCallBack) {
            val request = CryptoAndCurrencyRequest()
            request.send(callback)
        }
    }


}
