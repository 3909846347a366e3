package com.valderen.mobiletrader.event

/**
 * A crypto withdrawal succeeded. Carries nothing; the type is the signal.
 */
class WithdrawSuccessEvent
