package com.valderen.mobiletrader.network.model

/**
 * Holds one flat record whose numbers default to zero and whose strings default to empty, so unset
 * fields are never null.
 */
class WSResult {
    var dt = 0
    var pos = 0
    var tb = 0f  //成交量
    var ask = 0f
    var bid = 0f
    var sid = 0
    var open = 0f
    var high = 0f
    var low = 0f
    var timestamp = 0L
    var nt = ""
    var volume = 0f
    var ml: String = ""
    var period: String = ""
    var uid: String = ""  //用户id

    override fun toString(): String {
        // Prints only eight fields; high, low, volume, nt, ml, period and uid are left out.
        return "{dt:${dt}, pos:${pos}, tb: ${tb}, ask:${ask}, bid:${bid}, sid:${sid}, open:${open}, timestamp:${timestamp}}"
    }

}
