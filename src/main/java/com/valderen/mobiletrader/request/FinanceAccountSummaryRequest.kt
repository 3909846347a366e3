/*
 * Sends a parameterless request to the finance account summary path. send stores the callback,
 * then dispatches with AccountFinanceInfoResult as the reply type.
 */
package com.valderen.mobiletrader.request

import com.valderen.mobiletrader.network.result.AccountFinanceInfoResult
import com.valderen.mobiletrader.network.result.MexCallBack

/** 获取资金账户基本信息 */
class FinanceAccountSummaryRequest: ApiRequest() {

    fun send(back: MexCallBack) {
        callback = back
        send(AccountFinanceInfoResult::class.java)
    }

    override fun getHttpMethod(): Int = 0

    override fun getEndpoint(): String = "/user/rest/v1/financeAccountSmry"
}
