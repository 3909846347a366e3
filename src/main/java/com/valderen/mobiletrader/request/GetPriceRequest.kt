/*
 * Requests a price for a crypto and fiat currency pair with a fiat amount, payment method, network
 * and acceptor, and expects a ChannelResult.
 */
package com.valderen.mobiletrader.request

import com.valderen.mobiletrader.network.result.ChannelResult
import com.valderen.mobiletrader.network.result.MexCallBack

class GetPriceRequest(
    private var cryptoName: String,
    private var currencyName: String,
    private var amount: String,
    private var paymentMethod: String,
    private var network: String,
    private var acceptor: String,
) : ApiRequest() {

    override fun getEndpoint(): String = "/rest/v1/getPrice"

    override fun getRawParams(): MutableMap<String, String> {
        // Extends the base map; the constructor names differ from the keys, so cryptoName is sent
        // as cryptoCurrency, currencyName as fiatCurrency and amount as fiatAmount.
        val params = super.getRawParams()
        params["cryptoCurrency"] = cryptoName
        params["fiatCurrency"] = currencyName
        params["fiatAmount"] = amount
        params["paymentMethodId"] = paymentMethod
        params["network"] = network
        params["acceptor"] = acceptor
        return params
    }

    override fun getHttpMethod(): Int = 1

    fun send(back: MexCallBack) {
        this.callback = back
        send(ChannelResult::class.java)
    }
}
