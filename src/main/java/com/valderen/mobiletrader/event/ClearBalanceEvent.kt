package com.valderen.mobiletrader.event

/**
 * The shown balances are cleared: the name AssetSubFragment waits for; AppSession posts it as AccountResetEvent
 * once it has zeroed the balances of the account it leaves, so both names are that one class.
 */
typealias ClearBalanceEvent = AccountResetEvent
