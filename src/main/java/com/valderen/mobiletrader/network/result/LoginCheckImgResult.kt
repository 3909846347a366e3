/*
 * Response subclass whose data is a single nullable string; getResponse sends a CheckImageRequest
 * with the callback.
 */
package com.valderen.mobiletrader.network.result

import com.valderen.mobiletrader.request.CheckImageRequest

class LoginCheckImgResult : Response() {
    var data: String? = null

    companion object {
        fun getResponse(callBack: MexCallBack) {
            CheckImageRequest().send(callBack)
        }
    }

}
