/*
 * Response subclass mapping Int keys to Boolean flags; getResponse sends a MarketIsOpenRequest
 * built from the ids string.
 */
package com.valderen.mobiletrader.network.result

import com.valderen.mobiletrader.request.MarketIsOpenRequest

class MarketOpenResult : Response() {
    var data: HashMap<Int, Boolean>? = null

    companion object {
        fun getResponse(ids: String, callBack: MexCallBack) {
            MarketIsOpenRequest(ids).send(callBack)
        }
    }

}
