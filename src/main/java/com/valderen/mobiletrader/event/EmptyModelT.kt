package com.valderen.mobiletrader.event

/**
 * The fingerprint setting should be asked for. Carries nothing; the type is the signal.
 */
class EmptyModelT
