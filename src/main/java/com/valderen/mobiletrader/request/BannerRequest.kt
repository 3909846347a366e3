/*
 * Fetches banner data: send stores the callback, then calls the inherited send with BannerResult
 * for /rest/v1/getBanner, using method code 0 and no parameters.
 */
package com.valderen.mobiletrader.request

import com.valderen.mobiletrader.network.result.BannerResult
import com.valderen.mobiletrader.network.result.MexCallBack

class BannerRequest : ApiRequest() {

    fun send(back: MexCallBack) {
        callback = back
        send(BannerResult::class.java)
    }

    override fun getHttpMethod(): Int = 0

    override fun getEndpoint(): String = "/rest/v1/getBanner"
}
