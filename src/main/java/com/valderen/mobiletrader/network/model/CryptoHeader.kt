/*
 * Data class holding one Float usdtValue; equality compares only that value.
 */
package com.valderen.mobiletrader.network.model

data class CryptoHeader(
    var usdtValue: Float
)
