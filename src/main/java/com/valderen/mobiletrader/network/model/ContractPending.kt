/*
 * Holds one pending contract entry as a mutable record whose fields are mostly Strings; only time,
 * itemCount, isClose and isLiquidationOrder have other types. Each field starts at an empty
 * string, false or zero, so an instance made with no arguments has every field set before any
 * caller assigns one.
 */
package com.valderen.mobiletrader.network.model

class ContractPending {
    var accountId: String = ""
    var amount: String = ""
    var avgPrice: String = ""
    var baseTokenId: String = ""
    var baseTokenName: String = ""
    var clientOrderId: String = ""
    var closePnl: String = ""
    var executedAmount: String = ""
    var executedQty: String = ""
    var isClose: Boolean = false
    var leverage: String = ""
    var liquidationPrice: String = ""
    var liquidationType: String = ""
    var margin: String = ""
    var noExecutedQty: String = ""
    var orderId: String = ""
    var origQty: String = ""
    var price: String = ""
    var priceType: String = ""
    var quoteTokenId: String = ""
    var quoteTokenName: String = ""
    var side: String = ""
    var status: String = ""
    var symbolId: String = ""
    var symbolName: String = ""
    var time: Long = 0L
    var type: String = ""
    var updateTime: String = ""
    var isLiquidationOrder: Boolean = false
    var itemCount: Int = 0
    var unit: String = ""
}
