package com.valderen.mobiletrader.event

/**
 * The current page should be loaded again. Carries nothing; the type is the signal.
 */
class RefreshEvent
