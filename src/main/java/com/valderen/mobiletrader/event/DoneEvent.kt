package com.valderen.mobiletrader.event

/**
 * A USD withdrawal is done: the name USDWithdrawFragment waits for to close; DWDoneFragment posts it as
 * DepositWithdrawDoneEvent, so both names are that one class (EmptyModelF).
 */
typealias DoneEvent = EmptyModelF
