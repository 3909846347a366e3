/*
 * Asks for a deposit address for one token on one chain. The two ids go out as token_id and
 * chain_type, and the reply is parsed as AssetInAddressResult.
 */
package com.valderen.mobiletrader.request

import com.valderen.mobiletrader.network.result.AssetInAddressResult
import com.valderen.mobiletrader.network.result.MexCallBack

/** get coin address for deposit */
class AssetDepositAddressRequest(private val chainType: String, private val aid: String) : ApiRequest() {

    fun send(back: MexCallBack) {

        callback = back
        send(AssetInAddressResult::class.java)
    }

    override fun getRawParams(): MutableMap<String?, String?> {

        // Only these two keys are sent, because base parameters from super.getRawParams() are not
        // merged in.
        val map = HashMap<String?, String?>()
        map["token_id"] = aid
        map["chain_type"] = chainType

        return map
    }

    override fun getHttpMethod(): Int = 0
    override fun getEndpoint(): String = "/crypto/rest/v1/asset/deposit/address"
}
