/*
 * Pairs a rank number with an email and a string netVal.
 */
package com.valderen.mobiletrader.network.model

class Rank {
    var rank: Int = 0
    var email: String = ""
    var netVal: String = ""
}
