/*
 * Response subclass holding Notices, each a createTime Long plus nullable notice text and url;
 * getResponse calls execute on a NoticeRequest with the callback.
 */
package com.valderen.mobiletrader.network.result

import com.valderen.mobiletrader.request.NoticeRequest

class NoticeResult : Response() {
    var data: List<Notices>? = null

    class Notices {
        var createTime: Long = 0
        var notice: String? = ""
        var url: String? = ""
    }

    companion object {
        fun getResponse(callBack: MexCallBack) {
            NoticeRequest().execute(callBack)
        }
    }

}
