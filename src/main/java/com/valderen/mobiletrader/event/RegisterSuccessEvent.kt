package com.valderen.mobiletrader.event

/**
 * Sign-up finished. Carries nothing; the type is the signal.
 */
class RegisterSuccessEvent
