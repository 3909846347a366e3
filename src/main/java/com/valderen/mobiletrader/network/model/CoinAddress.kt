package com.valderen.mobiletrader.network.model

/**
 * @see [token] 用户资产类型，合约币或二层币 Symbol
 * @see [tokenId] 用户用于提币的地址对应的代币 id
 * @see [tokenName] 用户资产类型，合约币或二层币 name
 * @see [chainType] 地址的网络
 */
data class CoinAddress(
        var address: String,
        var addressExt: String,
        var chainType: String,
        var id: String,
        var remark: String,
        var token: String,
        var tokenId: String,var tokenName: String?
)
