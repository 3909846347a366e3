/*
 * Holds amount as Float, time as Long and three Strings, defaulting to zero or empty.
 */
package com.valderen.mobiletrader.network.model

class EarningDetail {
    var amount: Float = 0.0f
    var time: Long = 0L
    var email: String = ""
    var inviteEmail: String = ""
    var key: String = ""
}
