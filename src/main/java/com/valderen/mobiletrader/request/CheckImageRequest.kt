/*
 * Requests a check image with no parameters; send stores the callback first, then passes
 * LoginCheckImgResult as the result type to the inherited send.
 */
package com.valderen.mobiletrader.request

import com.valderen.mobiletrader.network.result.LoginCheckImgResult
import com.valderen.mobiletrader.network.result.MexCallBack

class CheckImageRequest : ApiRequest() {

    override fun getEndpoint(): String = "/rest/v1/getCheckImage"

    override fun getHttpMethod(): Int = 0

    fun send(back: MexCallBack) {
        this.callback = back
        send(LoginCheckImgResult::class.java)
    }
}
