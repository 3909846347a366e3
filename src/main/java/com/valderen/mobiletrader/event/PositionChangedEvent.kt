package com.valderen.mobiletrader.event

/**
 * A position was opened, changed or closed. Carries nothing; the type is the signal.
 */
class PositionChangedEvent
