/*
 * Carries the watch list as a nullable list of Asset and sends a WatchListHistoryRequest with the
 * caller's callback.
 */
package com.valderen.mobiletrader.network.result

import com.valderen.mobiletrader.network.model.Asset
import com.valderen.mobiletrader.request.WatchListHistoryRequest
import com.google.gson.annotations.SerializedName

class WatchListResult : Response() {
    /**
     * Gson fills assets from the JSON key data, so renaming this field leaves the wire name
     * unchanged.
     */
    @SerializedName("data")
    var assets: ArrayList<Asset>? = null
    companion object {
        fun getResponse(callback: MexCallBack) {
            WatchListHistoryRequest().send(callback)
        }
    }
}
