/*
 * Carries a nullable string as data. It sends a SubmitVerifyCodeRequest built from the email, SMS
 * and Google codes, in that order, with the callback.
 */
package com.valderen.mobiletrader.network.result

import com.valderen.mobiletrader.request.SubmitVerifyCodeRequest

class VerifySecurityCodeResult : Response() {
    var data: String? = null

    companion object {
        fun getResponse(emailCode: String, smsCode: String, googleCode: String, callback: MexCallBack) {
            SubmitVerifyCodeRequest(emailCode, smsCode, googleCode).send(callback)
        }
    }
}
