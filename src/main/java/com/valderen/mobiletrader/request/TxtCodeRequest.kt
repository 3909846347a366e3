/*
 * Requests a text code from /rest/v1/genTxtCode with method code 0, and passes VCodeResult to the
 * inherited send.
 */
package com.valderen.mobiletrader.request

import com.valderen.mobiletrader.network.result.MexCallBack
import com.valderen.mobiletrader.network.result.VCodeResult

class TxtCodeRequest(private val biz: String) : ApiRequest() {

    fun send(back: MexCallBack) {
        callback = back
        send(VCodeResult::class.java)
    }

    /**
     * biz is the only parameter and is sent unchanged.
     */
    override fun getRawParams(): MutableMap<String, String> = mutableMapOf("biz" to biz)

    override fun getHttpMethod(): Int = 0

    override fun getEndpoint(): String = "/rest/v1/genTxtCode"
}
