/*
 * Queries /crypto/rest/v1/spot/opens with method code 1 for one symbol, and passes
 * CryptoPendingResult to the inherited send.
 */
package com.valderen.mobiletrader.request

import com.valderen.mobiletrader.network.result.CryptoPendingResult
import com.valderen.mobiletrader.network.result.MexCallBack

class CryptoOpensRequest(private val aid: String) : ApiRequest() {

    fun send(back: MexCallBack) {
        callback = back
        send(CryptoPendingResult::class.java)
    }

    /**
     * aid is sent unchanged under symbol_id, even when it is empty.
     */
    override fun getRawParams(): MutableMap<String, String> = mutableMapOf("symbol_id" to aid)

    override fun getHttpMethod(): Int = 1

    override fun getEndpoint(): String = "/crypto/rest/v1/spot/opens"
}
