/*
 * Reply type for sign-up. getResponse passes email, pwd, referral and code unchanged into a
 * RegisterRequest, and data carries the resulting userId.
 */
package com.valderen.mobiletrader.network.result

import com.valderen.mobiletrader.request.RegisterRequest

class RegisterResult: Response() {

    var data: RegisterResultClass? = null

    class RegisterResultClass {
        var userId: String = ""
    }

    companion object {
        fun getResponse(email: String, pwd: String, referral: String, code: String, callback: MexCallBack) {
            RegisterRequest(email, pwd, referral, code).send(callback)
        }
    }
}
