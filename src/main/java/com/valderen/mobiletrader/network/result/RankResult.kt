/*
 * Response subclass whose RankData holds a list of Rank models plus a ts Long defaulting to 0;
 * getResponse sends an ActivityRankRequest built from type and activityId.
 */
package com.valderen.mobiletrader.network.result

import com.valderen.mobiletrader.network.model.Rank
import com.valderen.mobiletrader.request.ActivityRankRequest

class RankResult : Response() {
    var data: RankData? = null

    class RankData {
        var list: List<Rank>? = null
        var ts: Long = 0L
    }

    companion object {
        fun getResponse(type: Int, activityId: String, callBack: MexCallBack) {
            ActivityRankRequest(type, activityId).send(callBack)
        }
    }

}
