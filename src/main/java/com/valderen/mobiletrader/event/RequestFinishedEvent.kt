package com.valderen.mobiletrader.event

/**
 * A withdraw request finished. Carries nothing; the type is the signal.
 */
class RequestFinishedEvent
