/*
 * Uploads personal profile details. Each of the eleven Profile fields is copied one-to-one under a
 * key of the same name, and the reply is a plain Response.
 */
package com.valderen.mobiletrader.request

import com.valderen.mobiletrader.network.model.Profile
import com.valderen.mobiletrader.network.result.MexCallBack
import com.valderen.mobiletrader.network.result.Response
import java.util.HashMap

class UserInfoUploadRequest(private val profile: Profile) : ApiRequest() {

    fun send(back: MexCallBack) {

        callback = back
        send(Response::class.java)
    }

    override fun getRawParams(): MutableMap<String?, String?> {
        // No field is checked, trimmed or skipped here. Whatever the Profile holds, including
        // empty text, is placed under its key.
        val params: MutableMap<String?, String?> = HashMap<String?, String?>()

        params["firstName"] = profile.firstName
        params["middleName"] = profile.middleName
        params["lastName"] = profile.lastName
        params["gender"] = profile.gender
        // The birthday is sent as the profile stores it, with no date formatting here.
        params["birthday"] = profile.birthday
        params["street"] = profile.street
        params["city"] = profile.city
        params["province"] = profile.province
        params["addressCountry"] = profile.addressCountry
        params["nationality"] = profile.nationality
        params["postalCode"] = profile.postalCode

        return params
    }

    override fun getHttpMethod(): Int = 1
    override fun getEndpoint(): String = "/rest/v1/uploadUserInfo"
}
