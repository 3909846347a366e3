package com.valderen.mobiletrader.event

/**
 * The login captcha should be loaded again. Carries nothing; the type is the signal.
 */
class EmptyModelR
