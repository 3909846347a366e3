/*
 * Holds a position's fields as mutable properties, each with a default, so an instance can be
 * created without arguments and then filled in.
 */
package com.valderen.mobiletrader.network.model

class Position {
    var id: String = ""
    var sid: Int = 0
    var assetId: String = ""
    var assetName: String = ""
    var assetFullName: String = ""
    var base: String = ""
    var settle: String = ""
    var unit: String = ""
    var status: Int = 0
    var tradeSide: Int = 0
    var vpl: Int = 0
    var lot: Float = 0F
    var price: Float = 0F
    var stopLoss: Float = 0F
    var takeProfit: Float = 0F
    var executionPrice: Float = 0F
    var currentPrice: Float = 0F
    var scale: Int = 0
    var digits: Int = 0
    var leverage: Float = 0F
    var usedMargin: Float = 0F
    var gross: Float = 0F
    var grossPercent: Float = 0F
    var currBid: Float = 0F
    var currAsk: Float = 0F
    var swap: Float = 0F
    var diff: Float = 0F
    var diffPercent: Float = 0F
    /**
     * The three times are Long values that start at 0, while PlaceOrder keeps its times as
     * strings.
     */
    var createTime: Long = 0L
    var filledTime: Long = 0L
    var closeTime: Long = 0L
    var closeExecutionPrice: Float = 0F
    var pid: String = ""
    var oid: String = ""
    /**
     * type and closeType start at 1, not 0 like the other Int fields.
     */
    var type: Int = 1
    var closeType: Int = 1

}
