package com.valderen.mobiletrader.event

/**
 * The user logged in. Carries nothing; the type is the signal.
 */
class LoginEvent
