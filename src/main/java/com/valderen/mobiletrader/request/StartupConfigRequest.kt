/*
 * Sends the startup configuration call, expecting a StartUpResult after execute stores the
 * callback.
 */
package com.valderen.mobiletrader.request

import com.valderen.mobiletrader.network.result.MexCallBack
import com.valderen.mobiletrader.network.result.StartUpResult
import com.valderen.mobiletrader.util.Prefs

class StartupConfigRequest : ApiRequest() {

    override fun getEndpoint() = "/rest/v1/startConf"

    fun execute(back: MexCallBack) {
        callback = back
        send(StartUpResult::class.java)
    }

    override fun getHttpMethod(): Int {
        return 1
    }

    override fun getRawParams(): MutableMap<String, String> {
        // The token is read from Prefs each time the parameters are built; when Prefs returns
        // null, the fcm_token key is still sent, with an empty value.
        return hashMapOf("fcm_token" to (Prefs.getString("key_fcm_token") ?: ""))
    }
}
