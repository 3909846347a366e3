/*
 * Carries a nullable list of TutorialVideo groups, each pairing a category name with a nullable
 * list of Videos. getResponse runs a TutorialVideoRequest with the caller's callback.
 */
package com.valderen.mobiletrader.network.result

import com.valderen.mobiletrader.network.model.Videos
import com.valderen.mobiletrader.request.TutorialVideoRequest

class TutorialVideoResult:Response() {
    var data:List<TutorialVideo>? = null
    companion object {
        fun getResponse(callback: MexCallBack) {
            TutorialVideoRequest().execute(callback)
        }
    }

    class TutorialVideo{
        var cateName:String=""
        var items:List<Videos>? = null
    }
}
