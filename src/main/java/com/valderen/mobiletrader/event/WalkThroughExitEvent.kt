package com.valderen.mobiletrader.event

/**
 * The intro walk-through should close. Carries nothing; the type is the signal.
 */
class WalkThroughExitEvent
