package com.valderen.mobiletrader.event

/**
 * A deposit address finished loading. Carries nothing; the type is the signal.
 */
class CoinAddressLoadedEvent
