/*
 * Sends the logOut call with only base parameters. send stores the callback and parses the reply
 * as UserInfoResult, not a plain Response.
 */
package com.valderen.mobiletrader.request

import com.valderen.mobiletrader.network.result.MexCallBack
import com.valderen.mobiletrader.network.result.UserInfoResult

class LogOutRequest() : ApiRequest() {
    override fun getEndpoint(): String {
        return "/rest/v1/logOut"
    }

    override fun getHttpMethod(): Int {
        return 1
    }

    fun send(back: MexCallBack?) {
        callback = back
        send(UserInfoResult::class.java)
    }
}
