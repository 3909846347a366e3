/*
 * Sends a parameterless request under the crypto path. After storing the callback, it parses the
 * reply as RatesResult.
 */
package com.valderen.mobiletrader.request

import com.valderen.mobiletrader.network.result.MexCallBack
import com.valderen.mobiletrader.network.result.RatesResult

/** 获取计价币种信息 */
class RatesRequest: ApiRequest() {

    fun send(back: MexCallBack) {
        callback = back
        send(RatesResult::class.java)
    }

    override fun getHttpMethod(): Int = 0
    override fun getEndpoint(): String = "/crypto/rest/v1/rates"
}
