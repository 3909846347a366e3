/*
 * Fetches watch list history with no parameters and passes WatchListResult as the result type to
 * the inherited send.
 */
package com.valderen.mobiletrader.request

import com.valderen.mobiletrader.network.result.MexCallBack
import com.valderen.mobiletrader.network.result.WatchListResult

class WatchListHistoryRequest : ApiRequest() {

    override fun getEndpoint(): String = "/rest/v1/getWatchListHistory"

    override fun getHttpMethod(): Int = 1

    fun send(back: MexCallBack) {
        this.callback = back
        send(WatchListResult::class.java)
    }
}
