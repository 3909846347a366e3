/*
 * Response subclass holding a single nullable Rank rather than a list; getResponse sends a
 * UserActivityRankRequest built from activityId with the callback.
 */
package com.valderen.mobiletrader.network.result

import com.valderen.mobiletrader.network.model.Rank
import com.valderen.mobiletrader.request.UserActivityRankRequest

class RankSelfResult : Response() {
    var data: Rank? = null

    companion object {
        fun getResponse(activityId: String, callBack: MexCallBack) {
            UserActivityRankRequest(activityId).send(callBack)
        }
    }

}
