package com.valderen.mobiletrader.event

/**
 * The account list should be loaded again. Carries nothing; the type is the signal.
 */
class RefreshAccountEvent
