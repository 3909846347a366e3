/*
 * Unchecked exception whose message carries the HTTP response code that failed.
 */
package com.valderen.mobiletrader.data

class HttpResponseException(responseCode: Int) :
    RuntimeException("Http request failed with response code $responseCode")
