/*
 * Posts an activity id to the signActivity path and parses the reply as a plain Response.
 */
package com.valderen.mobiletrader.request

import com.valderen.mobiletrader.network.result.MexCallBack
import com.valderen.mobiletrader.network.result.Response

class SignActivityRequest(private val id: String) : ApiRequest() {

    fun send(back: MexCallBack) {

        callback = back
        send(Response::class.java)
    }

    override fun getRawParams(): MutableMap<String?, String?> {

        val params = HashMap<String?, String?>()
        // The constructor's id is sent as activityId, the same key the two rank requests use.
        params["activityId"] = id

        return params
    }

    override fun getHttpMethod(): Int = 1
    override fun getEndpoint(): String = "/rest/v1/signActivity"
}
