/*
 * Carries a nullable string as data and sends an ImageUploadRequest for the given path with the
 * caller's callback.
 */
package com.valderen.mobiletrader.network.result

import com.valderen.mobiletrader.request.ImageUploadRequest

class UploadImageResult:Response() {
    var data:String? = null
    companion object{
        fun getResponse(path:String,callback: MexCallBack){
            ImageUploadRequest(path).send(callback)
        }
    }
}
