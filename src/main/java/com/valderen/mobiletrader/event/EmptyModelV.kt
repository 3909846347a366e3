package com.valderen.mobiletrader.event

/**
 * A contract position's margin was adjusted or it was closed. Carries nothing; the type is the signal.
 */
class EmptyModelV
