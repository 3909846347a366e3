package com.valderen.mobiletrader.network.model

/**
 * A bonus ticket: state 0 to 6, leftTime in ms, oriLot the lots to trade and leftLot those still
 * to go.
 */
class Bonus {
    var id: String = ""
    var amount: Float = 0F
    var state: Int = 0
    var leftTime: Long = 0L
    var oriLot: Float = 0F
    var leftLot: Float = 0F
}
