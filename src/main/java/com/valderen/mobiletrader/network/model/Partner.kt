/*
 * Pairs a resource id held in iconRes with a description string.
 */
package com.valderen.mobiletrader.network.model

data class Partner(
    var iconRes: Int,
    var desc : String
)
