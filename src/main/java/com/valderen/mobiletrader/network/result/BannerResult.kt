/*
 * Pairs a nullable list of Banners entries with a companion helper that starts a BannerRequest
 * taking no arguments.
 */
package com.valderen.mobiletrader.network.result

import com.valderen.mobiletrader.request.BannerRequest

class BannerResult : Response() {

    /**
     * type defaults to -1 and the string fields default to empty strings, but the strings are
     * nullable and can still be set to null.
     */
    class Banners {
        var type: Int = -1
        var img: String? = ""
        var url: String? = ""
        var aid: String? = ""
    }

    var data: List<Banners>? = null

    companion object {
        fun getResponse(callback: MexCallBack) {
            val request = BannerRequest()
            request.send(callback)
        }
    }


}
