package com.valderen.mobiletrader.event

/**
 * Balances should be loaded again. Carries nothing; the type is the signal.
 */
class RefreshBalanceEvent
