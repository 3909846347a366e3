/*
 * Response wrapper whose data flag defaults to false; the companion sends a parameterless
 * IsDeliveredRequest with the callback.
 */
package com.valderen.mobiletrader.network.result

import com.valderen.mobiletrader.request.IsDeliveredRequest

class CheckDemoCoinResult: Response() {
    var data: Boolean = false

    companion object {
        fun getResponse(callback: MexCallBack) {
            IsDeliveredRequest().send(callback)
        }
    }
}
