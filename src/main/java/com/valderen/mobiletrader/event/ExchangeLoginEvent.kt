package com.valderen.mobiletrader.event

/**
 * The exchange (crypto) account logged in. Carries nothing; the type is the signal.
 */
class ExchangeLoginEvent
