package com.valderen.mobiletrader.event

/**
 * Shown balances should be cleared. Carries nothing; the type is the signal.
 */
class ClearBalanceEvent
