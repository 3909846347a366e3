package com.valderen.mobiletrader.event

/**
 * The USDT deposit flow is done: the name its pages wait for to close; DWDoneFragment posts it as
 * DepositWithdrawDoneEvent, so both names are that one class (EmptyModelF).
 */
typealias ReloadEvent = EmptyModelF
