package com.valderen.mobiletrader.event

/**
 * A deposit or withdrawal finished: the name DWDoneFragment posts when its page goes. The pages of that flow
 * close on it as EmptyModelF (USDVerifyFragment), ReloadEvent (the USDT deposit pages) and DoneEvent
 * (USDWithdrawFragment), so all these names are that one class.
 */
typealias DepositWithdrawDoneEvent = EmptyModelF
