/*
 * Carries a nullable WithdrawConfig of Float fee and limit values, each defaulting to 0.
 * getResponse sends a WithdrawLimitRequest with the caller's callback.
 */
package com.valderen.mobiletrader.network.result

import com.valderen.mobiletrader.request.WithdrawLimitRequest

class WithdrawConfigResult: Response() {
    var data:WithdrawConfig? = null
    companion object {
        fun getResponse(callback: MexCallBack) {
            WithdrawLimitRequest().send(callback)
        }
    }

    class WithdrawConfig{
        var minimumFee:Float = 0f
        var minWithdraw:Float = 0f
        var available:Float = 0f
        var percentageFee:Float = 0f
        var maxWithdraw:Float = 0f
    }
}
