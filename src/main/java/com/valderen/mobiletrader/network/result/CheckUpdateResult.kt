/*
 * Response wrapper for version-check data; the companion builds a CheckVersionRequest from the
 * timestamp flag and sends it with the callback.
 */
package com.valderen.mobiletrader.network.result

import com.valderen.mobiletrader.request.CheckVersionRequest

class CheckUpdateResult: Response() {
    var data: UpdateDatas? = null

    /**
     * Each field starts at false, 0 or an empty string, so any field left unset keeps that value.
     */
    class UpdateDatas {
        var forceUpdate: Boolean = false
        var supportOsVersion: Int = 0
        var updateChannel: Int = 0
        var versionCode: Int = 0
        var versionName: String = ""
        var url: String = ""
        var desc: String = ""
    }

    companion object {
        fun getResponse(
            needTimesStamp: Boolean,
            callback: MexCallBack)
        {
            val request = CheckVersionRequest(needTimesStamp)
            request.send(callback)
        }
    }
}
