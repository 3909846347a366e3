/*
 * Fetches tutorial video info from the v2 endpoint with no parameters of its own, expecting a
 * TutorialVideoResult once execute stores the callback.
 */
package com.valderen.mobiletrader.request

import com.valderen.mobiletrader.network.result.MexCallBack
import com.valderen.mobiletrader.network.result.TutorialVideoResult

class TutorialVideoRequest : ApiRequest() {

    override fun getEndpoint() = "/rest/v2/tutorialVideoInfo"

    override fun getHttpMethod() = 0

    fun execute(callback: MexCallBack) {
        this.callback = callback
        send(TutorialVideoResult::class.java)
    }
}
