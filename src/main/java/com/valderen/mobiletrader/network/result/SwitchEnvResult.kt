/*
 * Reply type for SwitchEnvRequest, which runs through execute with an integer envType. data
 * carries the new url list plus a userId and token.
 */
package com.valderen.mobiletrader.network.result

import com.valderen.mobiletrader.request.SwitchEnvRequest

class SwitchEnvResult: Response() {
    companion object {
        fun getResponse(envType: Int, callback: MexCallBack) {
            SwitchEnvRequest(envType).execute(callback)
        }
    }

    var data: NewEnvResult? = null

    class NewEnvResult {
        var url: List<String>? = null
        var userId: String = ""
        var token: String = ""
    }
}
