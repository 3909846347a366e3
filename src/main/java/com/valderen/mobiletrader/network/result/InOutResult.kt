/*
 * Response subclass holding a list of Record entries, each with numeric status and type codes next
 * to their description strings, chain type and from/to fields; getResponse builds an
 * InOutRecordRequest for pageNo and sends it with the callback.
 */
package com.valderen.mobiletrader.network.result

import com.valderen.mobiletrader.request.InOutRecordRequest

class InOutResult : Response() {
    var data: List<Record>? = null

    class Record {
        var status: Int = 0
        var type: Int = 0
        /**
         * Only txid, amount and usdAmount are nullable; the other strings start empty and cannot
         * hold null.
         */
        var txid: String? = ""
        var amount: String? = ""
        var usdAmount: String? = ""
        var typeDesc: String = ""
        var statusDesc: String = ""
        var chainType: String = ""
        var createTs: String = ""
        var from: String = ""
        var to: String = ""
    }

    companion object {
        fun getResponse(pageNo: Int, callBack: MexCallBack) {
            InOutRecordRequest(pageNo).send(callBack)
        }
    }
}
