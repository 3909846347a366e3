package com.valderen.mobiletrader.event

/**
 * A crypto withdrawal succeeded: the name CoinWithdrawFragment posts before it closes; the verification page it
 * opened waits for it as CoinVerifyEvent, so all these names are that one class (EmptyModelF).
 */
typealias WithdrawSuccessEvent = EmptyModelF
