package com.valderen.mobiletrader.network.model

/**
 * One token's balance in an account; amounts are strings as sent. usdValue and itemCount are set
 * by the client.
 */
class BalanceInfo {
    var tokenId: String = ""
    var tokenName: String = ""
    var iconUrl: String = ""
    var total: String = ""
    var free: String = ""
    var locked: String = ""
    var usdtValue: String = ""
    var canDeposit: Boolean = false
    var canWithdraw: Boolean = false
    var usdValue: String = ""
    var itemCount: Int = 0
}
