/*
 * Checks a code for a registering user at /rest/v1/verifyCode with method code 1, and passes
 * UserInfoResult to the inherited send.
 */
package com.valderen.mobiletrader.request

import com.valderen.mobiletrader.network.result.MexCallBack
import com.valderen.mobiletrader.network.result.UserInfoResult

class VerifyCodeRequest(private val userId: String, private val code: String) : ApiRequest() {

    fun send(back: MexCallBack) {
        callback = back
        send(UserInfoResult::class.java)
    }

    /**
     * userId goes out under registerUserId, and both values are sent unchanged.
     */
    override fun getRawParams(): MutableMap<String, String> = mutableMapOf("registerUserId" to userId, "code" to code)

    override fun getHttpMethod(): Int = 1

    override fun getEndpoint(): String = "/rest/v1/verifyCode"
}
