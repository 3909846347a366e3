package com.valderen.mobiletrader.network.model

/**
 * Account summary figures; marginLevel is the formatted form of srcMarginLevel.
 */
data class FinanceHeader(

    var financeBalance: Float, // 余额
    var reservedMargin: Float, // 已用保证金
    var netBalance: Float, // 净值
    var totalMargin: Float, // 总保证金
    var profit: Float, // 盈亏

    var marginLevel: String, // 保证金等级
    var srcMarginLevel: String, // 保证金等级未处理
    var availableMargin: Float, // 可用保证金
    var transferState: Int,
    var usdAvailable: Float, // 可用
    var lockedBonus: Float // 锁仓奖励
)
