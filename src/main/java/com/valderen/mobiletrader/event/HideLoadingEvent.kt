package com.valderen.mobiletrader.event

/**
 * The welcome-bonus withdraw request was answered, whatever the answer. Carries nothing; the type is the signal.
 */
class HideLoadingEvent
