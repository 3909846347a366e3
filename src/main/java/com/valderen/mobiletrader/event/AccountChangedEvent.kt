package com.valderen.mobiletrader.event

/**
 * The account in use changed (demo, real, or another login). Carries nothing; the type is the signal.
 */
class AccountChangedEvent
