package com.valderen.mobiletrader.event

/**
 * The identity verification status changed. Carries nothing; the type is the signal.
 */
class VerifyStatusChangedEvent
