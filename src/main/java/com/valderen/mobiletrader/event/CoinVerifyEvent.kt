package com.valderen.mobiletrader.event

/**
 * A coin operation's verification finished. Carries nothing; the type is the signal.
 */
class CoinVerifyEvent
