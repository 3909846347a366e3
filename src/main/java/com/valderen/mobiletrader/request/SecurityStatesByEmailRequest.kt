/*
 * Looks up security states for an email address, sent as the only email parameter, and expects a
 * UserInfoResult, the same result type LoginRequest uses.
 */
package com.valderen.mobiletrader.request

import com.valderen.mobiletrader.network.result.MexCallBack
import com.valderen.mobiletrader.network.result.UserInfoResult

class SecurityStatesByEmailRequest(
    private var email: String
) : ApiRequest() {

    override fun getEndpoint(): String = "/rest/v1/getSecurityStatesByEmail"

    override fun getRawParams(): MutableMap<String, String> {
        return mutableMapOf(
            "email" to email
        )
    }

    override fun getHttpMethod(): Int = 0

    fun send(back: MexCallBack) {
        this.callback = back
        send(UserInfoResult::class.java)
    }
}
