/*
 * Requests the activity list with no parameters of its own. send stores the callback, then
 * dispatches with ContestResult as the reply type.
 */
package com.valderen.mobiletrader.request

import com.valderen.mobiletrader.network.result.ContestResult
import com.valderen.mobiletrader.network.result.MexCallBack

/** 赛事/活动列表 */
class AllActivityRequest: ApiRequest() {

    fun send(back: MexCallBack) {
        callback = back
        send(ContestResult::class.java)
    }

    override fun getHttpMethod(): Int = 0
    override fun getEndpoint(): String = "/rest/v1/getAllActivity"
}
