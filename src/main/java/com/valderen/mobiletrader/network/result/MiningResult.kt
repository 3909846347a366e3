/*
 * Response subclass for OD records: ODResult wraps a record list and a Float total, and each
 * ODRecord carries an amount, create and update times, ids and an optional ODDetail in ext.
 * getResponse sends an OdRecordRequest with the callback.
 */
package com.valderen.mobiletrader.network.result

import com.valderen.mobiletrader.request.OdRecordRequest

class MiningResult : Response() {
    var data: ODResult? = null

    class ODResult {
        var record: List<ODRecord>? = null
        var total: Float = 0f
    }

    class ODRecord {
        var amount: Float = 0f
        var createTime: Long = 0L
        var updateTime: Long = 0L
        var id: String = ""
        var userId: String = ""
        /**
         * type and state start at 1 rather than 0 when not set.
         */
        var type: Int = 1
        var state: Int = 1
        var ext: ODDetail? = null
    }

    class ODDetail {
        var closePosition: Boolean = false
        var lockTime: Long = 0L
        var tradeAmt: Float = 0f
        var unlockTime: Long = 0
        /**
         * tradeSide starts at 2 when not set.
         */
        var tradeSide: Int = 2
        var unit: String = ""
        var assetName: String = ""
    }

    companion object {
        fun getResponse(callBack: MexCallBack) {
            OdRecordRequest().send(callBack)
        }
    }

}
