/*
 * Holds one country entry; Strings default to empty and showPrefix to false.
 */
package com.valderen.mobiletrader.network.model

class Country {
    var flag: String = ""
    var letter: String = ""
    var name: String = ""
    var prefix: String = ""

    var showPrefix: Boolean = false

    var tokenId: String = ""
}
