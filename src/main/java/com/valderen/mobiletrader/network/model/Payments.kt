/*
 * Describes one payment method with its amount limits; fastBuy and volumes are nullable and may be
 * absent.
 */
package com.valderen.mobiletrader.network.model

class Payments(
    var id:String,
    var name:String,
    var icon:String,
    var acceptor: String,
    var limitCurrency:String,
    var processingTime:String,
    var minAmount:Float,
    var maxAmount:Float,
    var fastBuy:String?,
    var volumes:List<String>?
)
