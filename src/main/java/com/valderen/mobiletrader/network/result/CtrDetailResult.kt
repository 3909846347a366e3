/*
 * Holds the list of detail rows for one order and starts the request for them; getResponse wraps
 * the order id and contract flag in an OrderDetailRequest and hands the callback to its fetch.
 */
package com.valderen.mobiletrader.network.result

import com.valderen.mobiletrader.request.OrderDetailRequest

class CtrDetailResult : Response() {
    class CtrDetail {
        /**
         * Every field, numeric ones included, is text and starts as an empty string, so callers
         * must parse values such as price, fee, quantity and time themselves.
         */
        var price: String = ""
        var fee: String = ""
        var orderId: String = ""
        var tradeId: String = ""
        var pnl: String = ""
        var feeTokenId: String = ""
        var feeTokenName: String = ""
        var quoteTokenId: String = ""
        var side: String = ""
        var quantity: String = ""
        var time: String = ""
        var baseTokenId: String = ""
        var baseTokenName: String = ""
        var symbolId: String = ""
    }

    var data: MutableList<CtrDetail>? = null

    companion object {
        fun getResponse(orderId: String, isContract: Boolean, callback: MexCallBack) {
            val req = OrderDetailRequest(orderId, isContract)
            req.fetch(callback)
        }
    }
}
