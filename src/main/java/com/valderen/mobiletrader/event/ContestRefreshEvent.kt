package com.valderen.mobiletrader.event

/**
 * The contest list should be loaded again. Carries nothing; the type is the signal.
 */
class ContestRefreshEvent
