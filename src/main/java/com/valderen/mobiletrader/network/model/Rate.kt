/*
 * A data class with no defaults, so all eight values are required, and equality compares every
 * field.
 */
package com.valderen.mobiletrader.network.model

data class Rate (
    var BTC: Float,
    var CNY: Float,
    var ETH: Float,
    var USD: Float,
    var USDT: Float,
    var time: Long,
    var tokenId: String,
    var tokenName: String
)
