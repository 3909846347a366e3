package com.valderen.mobiletrader.event

/**
 * An order was placed or changed. Carries nothing; the type is the signal.
 */
class OrderChangedEvent
