/*
 * Response wrapper for a country list with an optional default entry and a urlPrefix string; the
 * companion sends a CountryListRequest built from an Int accountId.
 */
package com.valderen.mobiletrader.network.result

import com.valderen.mobiletrader.request.CountryListRequest
import com.valderen.mobiletrader.network.model.Country

class CountryListResult: Response() {
    var data: CountryList? = null

    class CountryList {
        var default: Country? = null
        var list: List<Country>? = null
        var urlPrefix: String = ""
    }

    companion object {
        fun getResponse(accountId: Int, callback: MexCallBack) {
            val countryListRequest = CountryListRequest(accountId)
            countryListRequest.send(callback)
        }
    }
}
