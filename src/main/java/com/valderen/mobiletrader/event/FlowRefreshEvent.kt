package com.valderen.mobiletrader.event

/**
 * The balance flows should be loaded again. Carries nothing; the type is the signal.
 */
class FlowRefreshEvent
