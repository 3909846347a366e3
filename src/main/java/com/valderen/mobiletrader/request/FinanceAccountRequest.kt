/*
 * Requests the user's finance account data with no parameters and passes AccountFinanceInfoResult
 * as the result type to the inherited send.
 */
package com.valderen.mobiletrader.request

import com.valderen.mobiletrader.network.result.AccountFinanceInfoResult
import com.valderen.mobiletrader.network.result.MexCallBack

class FinanceAccountRequest : ApiRequest() {

    override fun getEndpoint(): String = "/user/rest/v1/financeAccount"

    override fun getHttpMethod(): Int = 0

    fun send(back: MexCallBack) {
        this.callback = back
        send(AccountFinanceInfoResult::class.java)
    }
}
