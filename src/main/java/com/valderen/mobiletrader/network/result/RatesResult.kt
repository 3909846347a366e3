/*
 * Response subclass holding an optional list of Rate models; getResponse sends a RatesRequest with
 * the callback.
 */
package com.valderen.mobiletrader.network.result

import com.valderen.mobiletrader.network.model.Rate
import com.valderen.mobiletrader.request.RatesRequest

class RatesResult : Response() {
    var data: List<Rate>? = null

    companion object {
        fun getResponse(callBack: MexCallBack) {
            RatesRequest().send(callBack)
        }
    }


}
