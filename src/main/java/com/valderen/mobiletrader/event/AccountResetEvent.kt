package com.valderen.mobiletrader.event

/**
 * The account in use changed (real, demo, welcome) and the session's account data was reset. Carries nothing; the
 * type is the signal.
 */
class AccountResetEvent
