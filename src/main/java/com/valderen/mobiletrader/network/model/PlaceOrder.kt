/*
 * Holds an order's fields as mutable properties, each with a default, so an instance can be
 * created empty and filled in field by field.
 */
package com.valderen.mobiletrader.network.model

class PlaceOrder {
    var id:String = ""
    var ctraderOrderId: String = ""
    var userId: String = ""
    var symbolId: Int = 0
    var tradeSide: Int = 0
    var volume: Float = 0F
    var orderType: Int = 0
    var price: String = ""
    var limitPrice: Float = 0F
    var stopLoss: Float = 0F
    var takeProfit: Float = 0F
    var timeInForce: String = ""
    var status: Int = 0
    var createTime: String = ""
    var updateTime: String = ""
    var executionType: String = ""
    var orderAttribute: String = ""
    var assetId: String = ""
    /**
     * Unlike the other strings, which start empty, leverage starts as "1".
     */
    var leverage: String = "1"
    var usedMargin: Float = 0F
}
