/*
 * Response subclass with an optional list of Tabs, each holding a lanKey string; getResponse sends
 * a HomeTabRequest with the supplied callback.
 */
package com.valderen.mobiletrader.network.result

import com.valderen.mobiletrader.request.HomeTabRequest

class HomeTabResult : Response() {
    var data: List<Tabs>? = null

    class Tabs {
        var lanKey: String = ""
    }

    companion object {
        fun getResponse(callBack: MexCallBack) {
            HomeTabRequest().send(callBack)
        }
    }
}
