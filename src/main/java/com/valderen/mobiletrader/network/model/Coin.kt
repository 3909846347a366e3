/*
 * Plain mutable coin record; id defaults to 0, strings empty.
 */
package com.valderen.mobiletrader.network.model

class Coin {
    var id = 0
    var icon = ""
    var name = ""
    var fname: String = ""
}
