package com.valderen.mobiletrader.event

/**
 * The loading dialog should close. Carries nothing; the type is the signal.
 */
class HideLoadingEvent
