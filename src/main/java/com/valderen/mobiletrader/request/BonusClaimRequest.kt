/*
 * Claims one bonus by id at /bonus/rest/v1/receive with method code 1, using BonusClaimResult for
 * the reply.
 */
package com.valderen.mobiletrader.request

import com.valderen.mobiletrader.network.result.BonusClaimResult
import com.valderen.mobiletrader.network.result.MexCallBack

class BonusClaimRequest(private val id: String) : ApiRequest() {

    fun send(back: MexCallBack) {
        callback = back
        send(BonusClaimResult::class.java)
    }

    /**
     * The map holds only id; super.getRawParams() is not called, so no base parameters are merged
     * in.
     */
    override fun getRawParams(): MutableMap<String, String> = mutableMapOf("id" to id)

    override fun getHttpMethod(): Int = 1

    override fun getEndpoint(): String = "/bonus/rest/v1/receive"
}
