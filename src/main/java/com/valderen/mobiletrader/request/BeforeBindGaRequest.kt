/*
 * Calls /crypto/rest/v1/account/beforeBindGA with method code 1 and no parameters, after setting
 * the callback, and passes GoogleCodeResult to the inherited send.
 */
package com.valderen.mobiletrader.request

import com.valderen.mobiletrader.network.result.GoogleCodeResult
import com.valderen.mobiletrader.network.result.MexCallBack

class BeforeBindGaRequest : ApiRequest() {

    fun send(back: MexCallBack) {
        callback = back
        send(GoogleCodeResult::class.java)
    }

    override fun getHttpMethod(): Int = 1

    override fun getEndpoint(): String = "/crypto/rest/v1/account/beforeBindGA"
}
