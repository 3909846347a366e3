/*
 * Mutable fields, each with a default, so an instance can be created empty; the Ts fields are Long
 * values that start at 0.
 */
package com.valderen.mobiletrader.network.model

class Stake {
    var duration: String = ""
    var estApy: String = ""
    var minAmt: Float = 0F
    var endTs: Long = 0L
    var icon: String = ""
    var interestPeriod: Int = 0
    var sourceToken: String = ""
    var tokenPair: String = ""
    var targetToken: String = ""
    var redemptionTs: Long = 0L
    var sourceTokenPrice: Float = 0F
    var targetTokenPrice: Float = 0F
    var stakeTs: Long = 0L
    /**
     * status starts at 1, unlike the zero defaults of the other numbers.
     */
    var status: Int = 1
    var valueTs: Long = 0L
}
