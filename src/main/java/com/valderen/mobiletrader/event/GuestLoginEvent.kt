package com.valderen.mobiletrader.event

/**
 * A guest (demo) login finished. Carries nothing; the type is the signal.
 */
class GuestLoginEvent
