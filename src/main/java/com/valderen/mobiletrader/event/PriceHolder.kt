package com.valderen.mobiletrader.event

/**
 * Carries a price as text, without parsing it into a number.
 */
class PriceHolder(val price: String)
