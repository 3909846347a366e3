/*
 * Logs in as a guest and expects a UserInfoResult.
 */
package com.valderen.mobiletrader.request

import com.valderen.mobiletrader.common.AppUiHelper
import com.valderen.mobiletrader.network.result.MexCallBack
import com.valderen.mobiletrader.network.result.UserInfoResult

class GuestLoginRequest : ApiRequest() {

    override fun getEndpoint(): String = "/rest/v1/guestLogin"

    override fun getRawParams(): MutableMap<String, String> {
        // machineName is filled from AppUiHelper.getPrivacyUrl() each time the parameters are
        // built; it is the only key, and the base map is not used.
        return mutableMapOf(
            "machineName" to AppUiHelper.getPrivacyUrl(),
        )
    }

    override fun getHttpMethod(): Int = 1

    fun send(back: MexCallBack) {
        this.callback = back
        send(UserInfoResult::class.java)
    }
}
