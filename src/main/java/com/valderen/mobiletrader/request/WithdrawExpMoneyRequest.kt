/*
 * Posts the given amount string unchanged as withdrawExpAmount and parses the reply as a plain
 * Response.
 */
package com.valderen.mobiletrader.request

import com.valderen.mobiletrader.network.result.MexCallBack
import com.valderen.mobiletrader.network.result.Response

/** 提体验金 */
class WithdrawExpMoneyRequest(private val withdrawExpAmount: String) : ApiRequest() {

    fun send(back: MexCallBack) {
        callback = back
        send(Response::class.java)
    }


    override fun getRawParams(): MutableMap<String?, String?> {
        val map = HashMap<String?, String?>()

        // There is no parsing or range check, so a value such as "10.5" goes out exactly as
        // passed.
        map["withdrawExpAmount"] = withdrawExpAmount

        return map
    }


    override fun getHttpMethod(): Int = 1
    override fun getEndpoint(): String = "/user/rest/v1/withdrawExpMoney"
}
