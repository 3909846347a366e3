/*
 * Posts the bonus id as the form field "id" and parses the reply as BonusTradesResult; fetch
 * stores the callback before sending so the reply reaches it.
 */
package com.valderen.mobiletrader.request

import com.valderen.mobiletrader.network.result.BonusTradesResult
import com.valderen.mobiletrader.network.result.MexCallBack

class BonusTradesRequest(private val bonusId: String) : ApiRequest() {
    override fun getHttpMethod(): Int = 1

    override fun getEndpoint(): String = "/bonus/rest/v1/relatedTradeRecord"

    override fun getRawParams(): Map<String, String> = mapOf("id" to bonusId)

    fun fetch(back: MexCallBack) {
        setCallback(back)
        send(BonusTradesResult::class.java)
    }
}
