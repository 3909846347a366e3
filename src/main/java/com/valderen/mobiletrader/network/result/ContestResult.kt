/*
 * Response wrapper whose data groups a list of Contest activities with a sign array; the companion
 * sends a parameterless AllActivityRequest.
 */
package com.valderen.mobiletrader.network.result

import com.valderen.mobiletrader.request.AllActivityRequest
import com.valderen.mobiletrader.network.model.Contest

class ContestResult: Response() {
    var data: ContestData? = null

    class ContestData {
        var activity: List<Contest>? = null
        var sign: Array<String>? = null
        /**
         * Defaults to the device clock in milliseconds at the moment the object is constructed.
         */
        var cts: Long = System.currentTimeMillis()
    }

    companion object {
        fun getResponse(callback: MexCallBack) {
            val request = AllActivityRequest()
            request.send(callback)
        }
    }
}
