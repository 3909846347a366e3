/*
 * Sends a request with no parameters of its own and parses the reply as ExpeConfigResult. send
 * stores the callback before dispatching.
 */
package com.valderen.mobiletrader.request

import com.valderen.mobiletrader.network.result.ExpeConfigResult
import com.valderen.mobiletrader.network.result.MexCallBack

/** 获取体验金信息配置 */
class ExpMoneyInfoRequest: ApiRequest() {

    fun send(back: MexCallBack) {
        callback = back
        send(ExpeConfigResult::class.java)
    }

    override fun getHttpMethod(): Int = 0
    override fun getEndpoint(): String = "/user/rest/v1/expMoneyInfo"
}
