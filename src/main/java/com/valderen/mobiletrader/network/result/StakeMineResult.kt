/*
 * Reply type for a UserStakeRequest. getResponse forwards index and token with the callback, and
 * data holds a nullable Staking list.
 */
package com.valderen.mobiletrader.network.result

import com.valderen.mobiletrader.request.UserStakeRequest
import com.valderen.mobiletrader.network.model.Staking

class StakeMineResult: Response() {
    var data: List<Staking>? = null

    companion object {
        fun getResponse(index: Int, token: String, callback: MexCallBack) {
            UserStakeRequest(index, token).send(callback)
        }
    }
}
