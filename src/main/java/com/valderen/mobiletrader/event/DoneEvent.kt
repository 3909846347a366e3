package com.valderen.mobiletrader.event

/**
 * A USD withdrawal finished. Carries nothing; the type is the signal.
 */
class DoneEvent
