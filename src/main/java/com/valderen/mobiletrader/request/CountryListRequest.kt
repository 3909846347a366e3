/*
 * Loads countries and regions from /rest/v1/getCountriesAndRegions with method code 0, and passes
 * CountryListResult to the inherited send.
 */
package com.valderen.mobiletrader.request

import com.valderen.mobiletrader.network.result.CountryListResult
import com.valderen.mobiletrader.network.result.MexCallBack

class CountryListRequest(private val position: Int) : ApiRequest() {

    fun send(back: MexCallBack) {
        callback = back
        send(CountryListResult::class.java)
    }

    /**
     * The constructor's position goes out under the key pos, so 3 is sent as "3".
     */
    override fun getRawParams(): MutableMap<String, String> = mutableMapOf("pos" to position.toString())

    override fun getHttpMethod(): Int = 0

    override fun getEndpoint(): String = "/rest/v1/getCountriesAndRegions"
}
