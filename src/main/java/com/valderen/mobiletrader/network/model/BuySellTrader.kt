package com.valderen.mobiletrader.network.model

/**
 * One depth row: the bid and ask price and amount, and each side's bar fill in percent.
 */
class BuySellTrader {
    var buyPrice: String = ""
    var buyAmount: Float = 0F
    var buyPB: Float = 0F
    var sellPrice: String = ""
    var sellAmount: Float = 0F
    var sellPB: Float = 0F
}
