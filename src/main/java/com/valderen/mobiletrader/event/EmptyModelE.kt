package com.valderen.mobiletrader.event

/**
 * A finance or contract order or position was closed or cancelled. Carries nothing; the type is the signal.
 */
class EmptyModelE
