/*
 * Submits a new address record: six constructor strings and one fixed value form the parameters,
 * and execute stores the callback before sending with the generic Response as the reply type.
 */
package com.valderen.mobiletrader.request

import com.valderen.mobiletrader.network.result.MexCallBack
import com.valderen.mobiletrader.network.result.Response

class AddAddressRequest(
    private val aid: String,
    private val address: String,
    private val tag: String,
    private val type: String,
    private val remark: String,
    private val code: String
    ) : ApiRequest() {

    override fun getEndpoint() = "/crypto/rest/v1/asset/address/add"

    fun execute(back: MexCallBack) {
        callback = back
        send(Response::class.java)
    }

    override fun getHttpMethod(): Int {
        return 1
    }

    override fun getRawParams(): MutableMap<String, String> {

        // Keys are snake_case; tag goes out as address_ext, type as chain_type and code as
        // verify_code, while auth_type is always the literal 3.
        return hashMapOf(
            "address" to address,
            "address_ext" to tag,
            "token_id" to aid,
            "auth_type" to "3",
            "chain_type" to type,
            "remark" to remark,
            "verify_code" to code
        )


    }

}
