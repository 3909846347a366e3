/*
 * Fetches top categories from /rest/v1/getTopCate with method code 0 and no parameters, and passes
 * HomeTabResult to the inherited send.
 */
package com.valderen.mobiletrader.request

import com.valderen.mobiletrader.network.result.HomeTabResult
import com.valderen.mobiletrader.network.result.MexCallBack

class HomeTabRequest : ApiRequest() {

    fun send(back: MexCallBack) {
        callback = back
        send(HomeTabResult::class.java)
    }

    override fun getHttpMethod(): Int = 0

    override fun getEndpoint(): String = "/rest/v1/getTopCate"
}
