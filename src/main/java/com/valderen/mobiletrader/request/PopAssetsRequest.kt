/*
 * Fetches popular assets with no parameters of its own; execute stores the callback and sends
 * expecting a PopAssetsResult.
 */
package com.valderen.mobiletrader.request

import com.valderen.mobiletrader.network.result.MexCallBack
import com.valderen.mobiletrader.network.result.PopAssetsResult

class PopAssetsRequest : ApiRequest() {

    override fun getEndpoint() = "/rest/v1/getPopularAssets"

    override fun getHttpMethod() = 0

    fun execute(callback: MexCallBack) {
        this.callback = callback
        send(PopAssetsResult::class.java)
    }
}
