/*
 * Holds one pending crypto entry as mutable fields; all are Strings defaulting to empty except
 * time, a Long defaulting to 0L.
 */
package com.valderen.mobiletrader.network.model

class CryptoPending {
    var origQty: String = ""
    var baseTokenId: String = ""
    var baseTokenName: String = ""
    var quoteTokenId: String = ""
    var executedQty: String = ""
    var orderId: String = ""
    var price: String = ""
    var side: String = ""
    var status: String = ""
    var symbolId: String = ""
    var symbolName: String = ""
    var time: Long = 0L
    var type: String = ""
}
