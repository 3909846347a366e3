/*
 * Sends the type and the front and back values as a form POST rather than in multipart mode; empty
 * values are dropped, and the reply is a plain Response.
 */
package com.valderen.mobiletrader.request

import com.valderen.mobiletrader.network.result.MexCallBack
import com.valderen.mobiletrader.network.result.Response

class KycUploadRequest(private val type: Int, private val front: String, private val back: String) : ApiRequest() {
    override fun getHttpMethod(): Int = 1

    override fun getEndpoint(): String = "/rest/v1/kycUpload"

    override fun getRawParams(): Map<String, String> =
        mapOf("type" to type.toString(), "front" to front, "back" to back)

    /**
     * The parameter back shadows the property back here, so setCallback receives the callback.
     */
    fun fetch(back: MexCallBack) {
        setCallback(back)
        send(Response::class.java)
    }
}
