package com.valderen.mobiletrader.event

/**
 * Open orders should be loaded again. Carries nothing; the type is the signal.
 */
class OrderRefreshEvent
