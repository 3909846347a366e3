package com.valderen.mobiletrader.event

/**
 * The finance account summary was loaded. Carries nothing; the type is the signal.
 */
class FinanceSummaryEvent
