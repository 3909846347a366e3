/*
 * Holds the asset classes for one category id; getResponse builds an ExchangeRequest from that id
 * and sends it with the callback.
 */
package com.valderen.mobiletrader.network.result

import com.valderen.mobiletrader.network.model.AssetClass
import com.valderen.mobiletrader.request.ExchangeRequest

class ExchangeResult : Response() {
    var data: MutableList<AssetClass>? = null

    companion object {
        fun getResponse(cateId: Int, callback: MexCallBack) {
            val req = ExchangeRequest(cateId)
            req.send(callback)
        }
    }
}
