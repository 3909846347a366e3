/*
 * Reply type for a DeliverRecordRequest built from index and id. data lists StakeRecord entries,
 * each a ts Long and a yield Float that default to zero.
 */
package com.valderen.mobiletrader.network.result

import com.valderen.mobiletrader.request.DeliverRecordRequest

class StakeRecordResult: Response() {
    var data: List<StakeRecord>? = null

    companion object {
        fun getResponse(index: Int, id: String, callback: MexCallBack) {
            DeliverRecordRequest(index, id).send(callback)
        }
    }

    class StakeRecord {
        var ts: Long = 0
        var yield: Float = 0f
    }
}
