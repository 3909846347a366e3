/*
 * Base reply fields that every result class here extends: a numeric code and a nullable message.
 */
package com.valderen.mobiletrader.network.result

open class Response {
    var code: Int = 0
    var msg: String? = ""
}
