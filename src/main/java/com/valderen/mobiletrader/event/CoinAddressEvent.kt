package com.valderen.mobiletrader.event

/**
 * Deposit addresses were loaded. Carries nothing; the type is the signal.
 */
class CoinAddressEvent
