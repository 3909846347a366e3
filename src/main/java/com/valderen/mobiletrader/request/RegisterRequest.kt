/*
 * Registers an account at /rest/v2/userRegister with method code 1, sending email, password,
 * referral and code, and passes RegisterResult to the inherited send.
 */
package com.valderen.mobiletrader.request

import com.valderen.mobiletrader.network.result.MexCallBack
import com.valderen.mobiletrader.network.result.RegisterResult
import com.valderen.mobiletrader.util.AppUtils

class RegisterRequest(
    private val email: String,
    private val pwd: String,
    private val referral: String,
    private val code: String
) : ApiRequest() {

    fun send(back: MexCallBack) {
        callback = back
        send(RegisterResult::class.java)
    }

    override fun getRawParams(): MutableMap<String, String> {
        // A plain HashMap is used, so the four keys have no fixed iteration order, unlike the
        // insertion-ordered map that mutableMapOf returns, and super.getRawParams() is not merged
        // in.
        return HashMap<String, String>().apply {
            this["Email"] = email
            // Only the output of encodeSaltedBase64 is stored; the raw pwd never enters the map.
            this["Password"] = AppUtils.encodeSaltedBase64(pwd)
            // Referral and Tcode are sent as given, empty strings included, and the keys are
            // capitalised, unlike the other requests.
            this["Referral"] = referral
            this["Tcode"] = code
        }
    }

    override fun getHttpMethod(): Int = 1

    override fun getEndpoint(): String = "/rest/v2/userRegister"
}
