/*
 * Holds one message keyed by symbol and topic, with an optional list of nested BHEXResult records
 * and optional BHEXParams, both null until set.
 */
package com.valderen.mobiletrader.network.model

class WSBHEXResult {
    var symbol: String = ""
    var topic: String = ""
    var data: List<BHEXResult>? = null
    var params: BHEXParams? = null
    var f = false

    override fun toString(): String {
        // Prints only the size of the list, not the records, and shows "null" when data is unset.
        return "{symbol:${symbol}, topic:${topic}, data size = ${data?.size}}"
    }

    class BHEXParams {
        var limit: Int = 0
        var klineType: String = ""
        var dumpScale: Int = 0
    }

    class BHEXResult {
        var s: String = ""
        var v: String = ""
        var edp: Float = 0f
        var index: Float = 0f
        var e: Int = 0
        var o: Float = 0f
        var c: Float = 0f
        var h: Float = 0f
        var l: Float = 0f
        var t: Long = 0
        /**
         * Each inner list is one row of strings; the list stays null until assigned.
         */
        var b: List<List<String>>? = null
        var a: List<List<String>>? = null
    }
}
