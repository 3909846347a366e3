/*
 * Asks the server for version information and expects a CheckUpdateResult; it sends the fixed
 * platform name and a timestamp.
 */
package com.valderen.mobiletrader.request

import com.valderen.mobiletrader.network.result.CheckUpdateResult
import com.valderen.mobiletrader.network.result.MexCallBack

class CheckVersionRequest(
    private var withTimestamp: Boolean
) : ApiRequest() {

    override fun getEndpoint(): String = "/rest/v1/checkVersion"

    override fun getRawParams(): MutableMap<String, String> {
        // The time is read on each call, so repeated calls differ; when withTimestamp is false,
        // tss is always "0".
        val timestamp = if (withTimestamp) System.currentTimeMillis() else 0L
        return mutableMapOf(
            "os" to "android",
            "tss" to "$timestamp"
        )
    }

    override fun getHttpMethod(): Int = 1

    fun send(back: MexCallBack) {
        this.callback = back
        send(CheckUpdateResult::class.java)
    }
}
