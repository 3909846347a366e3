/*
 * Carries a nullable VerifyProgress that holds one Int for each step, each defaulting to 0.
 * getResponse starts a VerifyProgressRequest through fetch rather than send, passing the caller's
 * callback.
 */
package com.valderen.mobiletrader.network.result

import com.valderen.mobiletrader.request.VerifyProgressRequest

class VerifyProgressResult:Response() {
    var data:VerifyProgress? = null
    class VerifyProgress{
        var phone:Int = 0
        var email:Int = 0
        var startTrading:Int = 0
        var profile:Int = 0
        var address:Int = 0
        var ID:Int = 0
        var registration:Int = 0
    }
    companion object{
        fun getResponse(callback: MexCallBack){
            VerifyProgressRequest().fetch(callback)
        }
    }
}
