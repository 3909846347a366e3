package com.valderen.mobiletrader.network.model

class CoinFlow {
    var quantity = ""//金额
    var change = ""
    var tokenId = ""
    var rate = ""
    var time: Long = 0//时间
    /**
     * These three stay null when absent; the other fields default to empty text or 0.
     */
    var fee: String? = null//手续费
    var address: String? = null//链上地址
    var fromAddress: String? = null//来源地址
    var statusDesc = "" //状态
}
