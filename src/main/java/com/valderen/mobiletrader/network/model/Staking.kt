/*
 * Mutable fields, each with a default; status starts at 0 here, while Stake starts it at 1.
 */
package com.valderen.mobiletrader.network.model

class Staking {
    var id: String = ""
    var amount: Float = 0F
    var tokenPair: String = ""
    var endTime: Long = 0L
    var duration: Int = 0
    var estApy: String = ""
    var icon: String = ""
    var preYield: Float = 0F
    var status: Int = 0
    var totalReward: Float = 0F
}
