package com.valderen.mobiletrader.event

/**
 * The login password was checked successfully. Carries nothing; the type is the signal.
 */
class PasswordVerifiedEvent
