package com.valderen.mobiletrader.event

/**
 * The login session changed. Carries nothing; the type is the signal.
 */
class SessionChangedEvent
