package com.valderen.mobiletrader.event

/**
 * Demo coins were delivered. Carries nothing; the type is the signal.
 */
class DemoCoinEvent
