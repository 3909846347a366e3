/*
 * Mutable CtrOpen fields: exchangeId, type and planOrderType start preset, and the seven other
 * fields start as empty strings.
 */
package com.valderen.mobiletrader.network.model

class CtrOpen {
    var exchangeId: String = "726"
    var symbolId: String = ""
    var side: String = ""
    var type: String = "LIMIT"
    var planOrderType: String = "STOP_COMMON"
    var price: String = ""
    var priceType: String = ""
    var triggerPrice: String = ""
    var quantity: String = ""
    var leverage: String = ""
}
