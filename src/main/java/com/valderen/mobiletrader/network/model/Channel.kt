/*
 * Holds the details of one trading channel between a crypto and a fiat currency: amounts, fees,
 * price strings, amount limits, payment options and identifiers such as quoteId and nonce. It is a
 * plain mutable holder with no behaviour of its own.
 */
package com.valderen.mobiletrader.network.model

import com.valderen.mobiletrader.network.result.ChannelResult

/**
 * Only acceptor and feeBreakdown may be null, and every argument must be supplied. Amounts, limits
 * and totalFee are Float, while prices and feeDecimal are kept as text and need parsing before
 * arithmetic.
 */
class Channel(
        var img: String,
        /**
         * Amount of the crypto
         */
        var cryptoAmount: Float,
        var name: String,
        var icon: String,
        var acceptor: String?,
        var currencySymbol: String,
        var fiatCurrency: String,
        var fiatAmount: Float,
        var totalFee: Float,
        var cryptoCurrency: String,
        var noticeUrl: String,
        var conversionPrice: String,
        var marketConversionPrice: String,
        var convertedFiatAmount: String,
        var convertedFiatCurrency: String,
        var feeDecimal: String,
        var nonce: String,
        var processingTime: String,
        var minAmount: Float,
        var maxAmount: Float,
        var email: String,
        var slippage: String,
        var paymentMethod: String,
        var isBuyOrSell: String,
        var network: String,
        var quoteId: String,
        var payment: ArrayList<String>,
        var feeBreakdown: List<ChannelResult.ChannelFee>?
)
