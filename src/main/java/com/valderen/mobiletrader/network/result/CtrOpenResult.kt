/*
 * Carries the side and status reported after opening a contract; getResponse wraps the CtrOpen
 * model in a CreateContractRequest and sends it with the callback.
 */
package com.valderen.mobiletrader.network.result

import com.valderen.mobiletrader.network.model.CtrOpen
import com.valderen.mobiletrader.request.CreateContractRequest

class CtrOpenResult : Response() {
    class CtrOpenResult {
        var side: String = ""
        var status: String = ""
    }

    /**
     * Inside the outer class the nested name shadows the outer one, so this field's type is the
     * nested CtrOpenResult, not the response class.
     */
    var data: CtrOpenResult? = null

    companion object {
        fun getResponse(open: CtrOpen, callback: MexCallBack) {
            val req = CreateContractRequest(open)
            req.send(callback)
        }
    }
}
