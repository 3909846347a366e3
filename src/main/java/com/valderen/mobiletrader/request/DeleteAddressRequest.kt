/*
 * Deletes one saved address by id, sending it under address_id and expecting the generic Response
 * once execute has stored the callback.
 */
package com.valderen.mobiletrader.request

import com.valderen.mobiletrader.network.result.MexCallBack
import com.valderen.mobiletrader.network.result.Response

class DeleteAddressRequest(
    private val addressId: String
) : ApiRequest() {

    override fun getEndpoint() = "/crypto/rest/v1/asset/address/delete"

    fun execute(back: MexCallBack) {
        callback = back
        send(Response::class.java)
    }

    override fun getHttpMethod(): Int {
        return 1
    }

    override fun getRawParams(): MutableMap<String, String> {

        return hashMapOf(
            "address_id" to addressId
        )

    }

}
