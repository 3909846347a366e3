/*
 * Submits a withdrawal built from the same Withdraw model as AssetWithdrawRequest, but to the
 * wallet path with camelCase keys. Several fields are renamed, and neither the fund password nor
 * the tag is sent.
 */
package com.valderen.mobiletrader.request

import com.valderen.mobiletrader.network.model.Withdraw
import com.valderen.mobiletrader.network.result.MexCallBack
import com.valderen.mobiletrader.network.result.Response

class WithdrawRequest(private val withdraw: Withdraw) : ApiRequest() {

    fun send(back: MexCallBack) {

        callback = back
        send(Response::class.java)
    }

    override fun getRawParams(): MutableMap<String?, String?> {

        val params = HashMap<String?, String?>()

        params["address"] = withdraw.address
        params["chainType"] = withdraw.chainType
        params["tokenId"] = withdraw.tokenId
        // minerFee goes out as fee, quantity as usdAmount and gaCode as securityCode.
        params["fee"] = withdraw.minerFee
        params["usdAmount"] = withdraw.quantity
        params["securityCode"] = withdraw.gaCode
        params["emailCode"] = withdraw.emailCode
        params["phoneCode"] = withdraw.phoneCode

        return params
    }

    override fun getHttpMethod(): Int = 1
    override fun getEndpoint(): String = "/wallet/rest/v1/withdraw"
}
