/*
 * Response subclass holding an optional list of News models; getResponse sends a NewsRequest built
 * from assetId with the callback.
 */
package com.valderen.mobiletrader.network.result

import com.valderen.mobiletrader.network.model.News
import com.valderen.mobiletrader.request.NewsRequest

class NewsResult : Response() {

    var data: List<News>? = null

    companion object {
        fun getResponse(assetId: String, callBack: MexCallBack) {
            NewsRequest(assetId).send(callBack)
        }
    }

}
