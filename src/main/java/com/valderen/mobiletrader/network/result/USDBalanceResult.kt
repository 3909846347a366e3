/*
 * Carries a nullable USDBalance and runs a BeforeWithdrawRequest for the given chain type with the
 * caller's callback.
 */
package com.valderen.mobiletrader.network.result

import com.valderen.mobiletrader.request.BeforeWithdrawRequest

class USDBalanceResult: Response() {
    var data:USDBalance?=null
    companion object{
        fun getResponse(chainType:String,callback: MexCallBack){
            BeforeWithdrawRequest(chainType).execute(callback)
        }
    }
    /**
     * minWithdraw is a String, unlike the Float amounts beside it, so it must be parsed before it
     * can be compared with them.
     */
    data class USDBalance(
        var canWithdraw:Float,
        var minWithdraw:String,
        var fee:Float,
        var securityCode:String
    )
}
