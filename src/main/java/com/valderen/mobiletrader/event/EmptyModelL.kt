package com.valderen.mobiletrader.event

/**
 * The crypto accounts page should be loaded again. Carries nothing; the type is the signal.
 */
class EmptyModelL
