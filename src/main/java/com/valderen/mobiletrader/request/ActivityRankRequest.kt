/*
 * Builds the request for one page of an activity's ranking. The page number and activity id become
 * string parameters, and the reply is parsed as RankResult for the given callback.
 */
package com.valderen.mobiletrader.request

import com.valderen.mobiletrader.network.result.MexCallBack
import com.valderen.mobiletrader.network.result.RankResult

class ActivityRankRequest(private val page: Int, private val activityId: String) : ApiRequest() {

    fun send(back: MexCallBack) {

        callback = back
        send(RankResult::class.java)
    }

    override fun getRawParams(): MutableMap<String?, String?> {

        // A fresh map is built instead of extending super.getRawParams(), so only page and
        // activityId are sent. Page 3 goes out as "3".
        val params: MutableMap<String?, String?> = HashMap()
        params["page"] = page.toString()
        params["activityId"] = activityId

        return params
    }

    override fun getHttpMethod(): Int = 0
    override fun getEndpoint(): String = "/rest/v1/getAllActivityRank"
}
