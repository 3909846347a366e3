/*
 * Response subclass holding Position models for deal history; getResponse builds a
 * DealHistoryRequest from pageIndex and pageSize and calls execute with mexCallBack.
 */
package com.valderen.mobiletrader.network.result

import com.valderen.mobiletrader.network.model.Position
import com.valderen.mobiletrader.request.DealHistoryRequest

class OrderHistoryResult : Response() {

    var data: List<Position>? = null

    companion object {
        fun getResponse(pageIndex: Int, pageSize: Int, mexCallBack: MexCallBack) {
            DealHistoryRequest(pageIndex, pageSize).execute(mexCallBack)
        }

    }

}
