package com.valderen.mobiletrader.event

/**
 * An action waiting on another screen may go on. Carries nothing; the type is the signal.
 */
class ResumeActionEvent
