/*
 * Callback contract for requests: onFailure receives an exception, onResponse the base Response.
 */
package com.valderen.mobiletrader.network.result

interface MexCallBack {
    fun onFailure(e: java.lang.Exception)
    fun onResponse(response: Response)
}
