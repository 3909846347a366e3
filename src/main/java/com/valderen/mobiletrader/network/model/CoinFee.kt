/*
 * Describes withdrawal conditions for one token: whether it is allowed, fees, miner fee bounds,
 * minimum quantity and conversion rates.
 */
package com.valderen.mobiletrader.network.model

/**
 * Every field is required and non-null; available and minQuantity are strings, while fees and
 * rates are Float.
 */
class CoinFee(
        var allowWithdraw: Boolean,
        var available: String,
        var convertFee: Float,//兑出费率
        var convertRate: Float, //兑入费率
        var fee: Float,
        var feeTokenId: String, //fee 的 费用对应的代币 id
        var internalWithdrawFee: Float,
        var maxMinerFee: Float,
        var minMinerFee: Float,
        var minPrecision: Int,//手续费的精度
        var minQuantity: String,
        var minerFeeTokenId: String,
        var needConvert: Boolean,
        var refuseReason: String,
        var suggestMinerFee: Float
         )
