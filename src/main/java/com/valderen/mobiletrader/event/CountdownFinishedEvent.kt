package com.valderen.mobiletrader.event

/**
 * A contest sign-up countdown reached zero. Carries nothing; the type is the signal.
 */
class CountdownFinishedEvent
