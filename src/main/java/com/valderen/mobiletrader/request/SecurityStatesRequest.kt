/*
 * Fetches security states with no parameters and expects a UserInfoResult; unlike
 * SecurityStatesByEmailRequest, it sends no email.
 */
package com.valderen.mobiletrader.request

import com.valderen.mobiletrader.network.result.MexCallBack
import com.valderen.mobiletrader.network.result.UserInfoResult

class SecurityStatesRequest : ApiRequest() {

    override fun getEndpoint(): String = "/rest/v1/getSecurityStates"


    override fun getHttpMethod(): Int = 0

    fun send(back: MexCallBack) {
        this.callback = back
        send(UserInfoResult::class.java)
    }
}
