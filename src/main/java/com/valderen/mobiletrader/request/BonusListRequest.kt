/*
 * Asks /bonus/rest/v1/effectiveBonus for bonus data with method code 1 and no parameters, and
 * passes BonusListResult to the inherited send.
 */
package com.valderen.mobiletrader.request

import com.valderen.mobiletrader.network.result.BonusListResult
import com.valderen.mobiletrader.network.result.MexCallBack

class BonusListRequest : ApiRequest() {

    fun send(back: MexCallBack) {
        callback = back
        send(BonusListResult::class.java)
    }

    override fun getHttpMethod(): Int = 1

    override fun getEndpoint(): String = "/bonus/rest/v1/effectiveBonus"
}
