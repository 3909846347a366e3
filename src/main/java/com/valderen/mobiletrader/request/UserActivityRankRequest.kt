/*
 * Fetches rank data for one activity, parsed as RankSelfResult. Unlike ActivityRankRequest, it
 * sends no page number, only activityId.
 */
package com.valderen.mobiletrader.request

import com.valderen.mobiletrader.network.result.MexCallBack
import com.valderen.mobiletrader.network.result.RankSelfResult

class UserActivityRankRequest(private val activityId: String) : ApiRequest() {

    fun send(back: MexCallBack) {

        callback = back
        send(RankSelfResult::class.java)
    }

    override fun getRawParams(): MutableMap<String?, String?> {

        // A fresh map is built, so activityId is the only parameter.
        val params = HashMap<String?, String?>()
        params["activityId"] = activityId

        return params
    }

    override fun getHttpMethod(): Int = 0
    override fun getEndpoint(): String = "/rest/v1/getUserActivityRank"
}
