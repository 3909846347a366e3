/*
 * Reply type for an AllStakeRequest sent with no arguments. data lists StakeResults groups, and
 * each group holds nullable Stake items.
 */
package com.valderen.mobiletrader.network.result

import com.valderen.mobiletrader.request.AllStakeRequest
import com.valderen.mobiletrader.network.model.Stake

class StakeResult: Response () {
    var data: List<StakeResults>? = null

    companion object {
        fun getResponse(callback: MexCallBack) {
            AllStakeRequest().send(callback)
        }
    }

    class StakeResults {
        var items: List<Stake>? = null
        var name: String = ""
        var icon: String = ""
        /**
         * Starts at 1 rather than the zero default the other numeric fields use.
         */
        var status: Int = 1
    }

}
