package com.valderen.mobiletrader.event

/**
 * A coin balance should be loaded again. Carries nothing; the type is the signal.
 */
class BalanceRefreshEvent
