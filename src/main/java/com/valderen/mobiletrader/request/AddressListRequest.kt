/*
 * Requests the saved address list for one token and chain type, sending method code 0 and
 * expecting an AssetAddrListResult once execute has stored the callback.
 */
package com.valderen.mobiletrader.request

import com.valderen.mobiletrader.network.result.AssetAddrListResult
import com.valderen.mobiletrader.network.result.MexCallBack

class AddressListRequest(
    private val aid: String,
    private val chainType: String,
): ApiRequest() {

    override fun getEndpoint(): String {
        return "/crypto/rest/v1/asset/address/list"
    }

    override fun getHttpMethod(): Int {
        return 0
    }

    override fun getRawParams(): MutableMap<String, String> {
        // aid goes out under the snake_case key token_id.
        return hashMapOf("token_id" to aid, "chain_type" to chainType)
    }

    fun execute(back: MexCallBack) {
        callback = back
        send(AssetAddrListResult::class.java)
    }
}
