package com.valderen.mobiletrader.network.model

/**
 * An account's balances by token and, for the finance account, its summary.
 */
class AccountInfo {
    var balance: List<BalanceInfo>? = null
    var smry: FinanceHeader? = null
}
