/*
 * Switches the account environment by calling one of two endpoints with no parameters of its own,
 * expecting a SwitchEnvResult.
 */
package com.valderen.mobiletrader.request

import com.valderen.mobiletrader.network.result.MexCallBack
import com.valderen.mobiletrader.network.result.SwitchEnvResult

/**
 * 切换环境：模拟、实盘
 */
class SwitchEnvRequest(private val envType: Int) : ApiRequest() {

    /**
     * envType 1 selects switchDemo; every other value, such as 0 or 2, selects switchExp.
     */
    override fun getEndpoint() = if (envType == 1) "/rest/v1/switchDemo" else "/rest/v1/switchExp"

    override fun getHttpMethod() = 0

    fun execute(callback: MexCallBack) {
        this.callback = callback
        send(SwitchEnvResult::class.java)
    }
}
