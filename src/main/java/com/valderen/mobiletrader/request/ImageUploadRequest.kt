/*
 * Uploads an image by path and parses the reply as UploadImageResult. It uses method code 2, which
 * no other request here uses.
 */
package com.valderen.mobiletrader.request

import com.valderen.mobiletrader.network.result.MexCallBack
import com.valderen.mobiletrader.network.result.UploadImageResult

class ImageUploadRequest(private val path: String): ApiRequest() {

    /**
     * The timeout is raised to 60 in the constructor, before any send can run.
     */
    init {
        setTimeout(60)
    }

    fun send(back: MexCallBack) {

        callback = back
        send(UploadImageResult::class.java)
    }

    override fun getRawParams(): MutableMap<String?, String?> {
        val map: MutableMap<String?, String?> = HashMap()
        // The value is the path string itself, not the file contents.
        map["uploadFile"] = path

        return map
    }

    override fun getHttpMethod(): Int = 2
    override fun getEndpoint(): String = "/rest/v1/uploadImage"
}
