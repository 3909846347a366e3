package com.valderen.mobiletrader.event

/**
 * The session's account data was reset. Carries nothing; the type is the signal.
 */
class AccountResetEvent
