package com.valderen.mobiletrader.event

/**
 * A spot order was cancelled. Carries nothing; the type is the signal.
 */
class EmptyModelEvent
