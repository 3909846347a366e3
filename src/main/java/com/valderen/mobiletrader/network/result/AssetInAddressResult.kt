/*
 * Pairs a nullable AddressInfo payload with a companion helper that starts an
 * AssetDepositAddressRequest.
 */
package com.valderen.mobiletrader.network.result

import com.valderen.mobiletrader.request.AssetDepositAddressRequest

class AssetInAddressResult : Response() {

    /**
     * Confirmation counts and minQuantity are held as strings rather than numbers, so callers must
     * parse them before comparing.
     */
    class AddressInfo(
        var address: String,
        var addressExt: String,
        var allowDeposit: Boolean,
        var canWithdrawConfirmNum: String,
        var isEOS: Boolean,
        var minQuantity: String,
        var needAddressTag: Boolean,
        var requiredConfirmNum: String,
        var tokenType: String
    )


    var data: AddressInfo? = null

    companion object {
        /**
         * chainType comes before aid here, unlike the aid-first helpers, and is passed to the
         * request in that same order.
         */
        fun getResponse(chainType: String, aid: String, callback: MexCallBack) {
            val request = AssetDepositAddressRequest(chainType, aid)
            request.send(callback)
        }
    }
}
