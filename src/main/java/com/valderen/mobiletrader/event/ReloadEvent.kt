package com.valderen.mobiletrader.event

/**
 * Deposit data should be loaded again. Carries nothing; the type is the signal.
 */
class ReloadEvent
