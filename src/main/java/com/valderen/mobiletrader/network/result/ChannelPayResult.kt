/*
 * Response wrapper whose optional data holds a PayResult with an id and a url; the companion
 * builds a CreateBuyCryptoOrderRequest from the given Channel and sends it with the caller's
 * callback.
 */
package com.valderen.mobiletrader.network.result

import com.valderen.mobiletrader.request.CreateBuyCryptoOrderRequest
import com.valderen.mobiletrader.network.model.Channel

class ChannelPayResult: Response() {
    var data: PayResult? = null

    class PayResult(var id: String, var url: String)

    companion object {
        fun getResponse(
            channel: Channel,
            callback: MexCallBack
        ) {
            val createBuyCryptoOrderRequest =
                CreateBuyCryptoOrderRequest(channel)
            createBuyCryptoOrderRequest.send(callback)
        }
    }
}
