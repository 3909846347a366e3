/*
 * Response wrapper carrying an optional list of Channel entries; the companion forwards its six
 * strings to a GetPriceRequest and sends it with the callback.
 */
package com.valderen.mobiletrader.network.result

import com.valderen.mobiletrader.request.GetPriceRequest
import com.valderen.mobiletrader.network.model.Channel

class ChannelResult: Response() {
    var data: List<Channel>? = null

    class ChannelFee(var name: String, var id: String, var value: String)

    companion object {
        fun getResponse(
            cryptoName: String,
            currencyName: String,
            amount: String,
            paymentMethod: String,
            network: String,
            acceptor: String,
            callback: MexCallBack
        ) {
            // The arguments are passed in the order GetPriceRequest's constructor takes them, and
            // all six are Strings, so swapping two would still compile.
            val getPriceRequest =
                GetPriceRequest(cryptoName, currencyName, amount, paymentMethod, network, acceptor)
            getPriceRequest.send(callback)
        }
    }
}
