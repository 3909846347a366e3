/*
 * Uploads a deposit proof to /wallet/rest/v1/uploadProof with method code 2, and passes
 * UploadProofResult to the inherited send.
 */
package com.valderen.mobiletrader.request

import com.valderen.mobiletrader.network.result.MexCallBack
import com.valderen.mobiletrader.network.result.UploadProofResult

class UploadProofRequest(private val path: String, private val depositId: String) : ApiRequest() {

    init {
        // Runs at construction, so the timeout of 60 is set before send can be called.
        setTimeout(60L)
    }

    fun send(back: MexCallBack) {
        callback = back
        send(UploadProofResult::class.java)
    }

    override fun getRawParams(): MutableMap<String, String> {
        // uploadFile carries the path string itself, and method code 2 differs from every other
        // request here.
        return mutableMapOf("uploadFile" to path, "depositId" to depositId)
    }

    override fun getHttpMethod(): Int = 2

    override fun getEndpoint(): String = "/wallet/rest/v1/uploadProof"
}
