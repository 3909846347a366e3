/*
 * Carries nullable UserCenterDatas, whose verified flag defaults to false, and sends a
 * UserCenterRequest with the caller's callback.
 */
package com.valderen.mobiletrader.network.result

import com.valderen.mobiletrader.request.UserCenterRequest

class UserCenterResult : Response() {
    var data:UserCenterDatas? = null

    companion object {
        fun getResponse(callback: MexCallBack) {
            UserCenterRequest().send(callback)
        }
    }

    class UserCenterDatas {
        var verified: Boolean = false
    }
}
