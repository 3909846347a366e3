/*
 * Fetches notices with no parameters of its own; execute stores the callback and sends expecting a
 * NoticeResult.
 */
package com.valderen.mobiletrader.request

import com.valderen.mobiletrader.network.result.MexCallBack
import com.valderen.mobiletrader.network.result.NoticeResult

/**
 * 公告
 */
class NoticeRequest : ApiRequest() {

    override fun getEndpoint() = "/rest/v1/getNotice"

    override fun getHttpMethod() = 0

    fun execute(callback: MexCallBack) {
        this.callback = callback
        send(NoticeResult::class.java)
    }

}
