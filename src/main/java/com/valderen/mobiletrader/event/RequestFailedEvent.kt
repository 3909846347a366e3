package com.valderen.mobiletrader.event

/**
 * A withdraw request failed. Carries nothing; the type is the signal.
 */
class RequestFailedEvent
