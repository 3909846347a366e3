/*
 * Fetches user-centre data from /rest/v1/getUserCenter with method code 0 and no parameters, and
 * passes UserCenterResult to the inherited send.
 */
package com.valderen.mobiletrader.request

import com.valderen.mobiletrader.network.result.MexCallBack
import com.valderen.mobiletrader.network.result.UserCenterResult

class UserCenterRequest : ApiRequest() {

    fun send(back: MexCallBack) {
        callback = back
        send(UserCenterResult::class.java)
    }

    override fun getHttpMethod(): Int = 0

    override fun getEndpoint(): String = "/rest/v1/getUserCenter"
}
