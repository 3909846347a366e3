package com.valderen.mobiletrader.event

/**
 * A deposit or withdrawal finished. Carries nothing; the type is the signal.
 */
class DepositWithdrawDoneEvent
