/*
 * Logs in with email, password and code and expects a UserInfoResult.
 */
package com.valderen.mobiletrader.request

import com.valderen.mobiletrader.network.result.MexCallBack
import com.valderen.mobiletrader.network.result.UserInfoResult
import com.valderen.mobiletrader.util.AppUtils
import com.valderen.mobiletrader.util.Prefs

class LoginRequest(
    private var email: String,
    private var pwd: String,
    private var code: String
) : ApiRequest() {

    override fun getEndpoint(): String = "/rest/v2/login"

    override fun getRawParams(): MutableMap<String, String> {
        // The password is sent only after AppUtils.encodeSaltedBase64, never as given. aaid comes
        // from the key_aaid preference, and a null read becomes an empty string so the map holds
        // no null.
        return mutableMapOf(
            "Email" to email,
            "Tcode" to code,
            "Password" to AppUtils.encodeSaltedBase64(pwd),
            "aaid" to (Prefs.getString("key_aaid", "") ?: "")
        )
    }

    override fun getHttpMethod(): Int = 1

    fun send(back: MexCallBack) {
        this.callback = back
        send(UserInfoResult::class.java)
    }
}
