/*
 * Sends token_id and chain_type to the withdrawFee utility path and parses the reply as
 * AssetWithdrawFeeResult. These keys match those of AssetDepositAddressRequest.
 */
package com.valderen.mobiletrader.request

import com.valderen.mobiletrader.network.result.AssetWithdrawFeeResult
import com.valderen.mobiletrader.network.result.MexCallBack

/** 查询提币费用接口 */
class WithdrawFeeRequest(private val aid: String, private val chainType: String): ApiRequest() {

    fun send(back: MexCallBack) {
        callback = back
        send(AssetWithdrawFeeResult::class.java)
    }

    override fun getRawParams(): MutableMap<String?, String?> {
        // Only these two keys are sent, because base parameters are not merged in.
        val params: MutableMap<String?, String?> = HashMap()
        params["token_id"] = aid
        params["chain_type"] = chainType


        return params
    }

    override fun getHttpMethod(): Int = 0
    override fun getEndpoint(): String = "/crypto/rest/v1/util/withdrawFee"
}
