/*
 * Submits the email, SMS and Google codes together in one call. All three keys are always present,
 * since each is a non-null String, even if empty. The reply is parsed as VerifySecurityCodeResult.
 */
package com.valderen.mobiletrader.request

import com.valderen.mobiletrader.network.result.MexCallBack
import com.valderen.mobiletrader.network.result.VerifySecurityCodeResult

class SubmitVerifyCodeRequest(private val emailCode: String, private val smsCode: String, private val googleCode: String) :
    ApiRequest() {
    override fun getEndpoint(): String {
        return "/rest/v1/submitVerifyCode"
    }

    override fun getHttpMethod(): Int {
        return 1
    }

    override fun getRawParams(): MutableMap<String, String> {
        return mutableMapOf(
            "emailCode" to emailCode,
            "smsCode" to smsCode,
            "googleCode" to googleCode
        )
    }

    fun send(back: MexCallBack?) {
        callback = back
        send(VerifySecurityCodeResult::class.java)
    }
}
