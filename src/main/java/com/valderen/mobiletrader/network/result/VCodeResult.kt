/*
 * Carries a nullable CodeResult whose code defaults to an empty string. It sends a TxtCodeRequest
 * for the given biz value with the callback.
 */
package com.valderen.mobiletrader.network.result

import com.valderen.mobiletrader.request.TxtCodeRequest

class VCodeResult: Response() {
    var data: CodeResult? = null
    companion object {
        fun getResponse(biz: String,callback: MexCallBack) {
            TxtCodeRequest(biz).send(callback)
        }
    }

    class CodeResult{
        var code: String = ""
    }
}
