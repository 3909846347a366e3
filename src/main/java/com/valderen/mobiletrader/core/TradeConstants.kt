package com.valderen.mobiletrader.core

object TradeConstants {

    enum class OrderAction {
        BUY_OPEN,    // 买入开仓
        SELL_OPEN,   // 卖出开仓
        BUY_CLOSE,   // 买入平仓
        SELL_CLOSE   // 卖出平仓
    }

    enum class OrderStatus {
        NEW,
        PARTIALLY_FILLED,
        FILLED,
        CANCELED,
        REJECTED
    }

    enum class ProductType {
        FINANCE,
        CRYPTO,
        CONTRACT
    }

    enum class Environment2 { ONLINE, TEST, PRE, EXPE, DEMO }

    enum class SecurityAction {
        OPEN_PHONE,
        CLOSE_PHONE,
        OPEN_GOOGLE,
        CLOSE_GOOGLE,
        RESET_PWD,
        RESET_FUND_PWD
    }

    /**
     * Account type ids of the spot, contract and finance accounts, in accountNames order, kept as
     * strings: lookups compare strings.
     */
    val accountTypes = listOf("1", "3", "4")
}
