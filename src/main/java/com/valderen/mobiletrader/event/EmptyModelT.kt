package com.valderen.mobiletrader.event

/**
 * The fingerprint setting should be asked for (the security page's switch; after the password check it is
 * posted as PasswordVerifiedEvent). Carries nothing; the type is the signal.
 */
class EmptyModelT
