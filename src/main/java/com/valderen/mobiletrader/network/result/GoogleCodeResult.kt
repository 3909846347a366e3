/*
 * Response subclass carrying an optional GAKey with one secretKey string; getResponse sends a
 * BeforeBindGaRequest with the caller's callback.
 */
package com.valderen.mobiletrader.network.result

import com.valderen.mobiletrader.request.BeforeBindGaRequest

class GoogleCodeResult : Response() {
    var data: GAKey? = null

    data class GAKey(
        var secretKey: String
    )

    companion object {
        fun getResponse(callBack: MexCallBack) {
            BeforeBindGaRequest().send(callBack)
        }
    }

}
