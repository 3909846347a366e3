package com.valderen.mobiletrader.event

/**
 * Finance account data changed. Carries nothing; the type is the signal.
 */
class FinanceUpdatedEvent
