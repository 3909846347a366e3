/*
 * Reply type for startup configuration, fetched through StartupConfigRequest.execute rather than
 * send. StartUpConfig nests the trading setup: cryptoSymbol and cryptoContractSymbol are
 * CryptoSymbol lists, and token lists CryptoConfig entries with their ChainType rows. Each
 * CryptoSymbol carries TokenFutures, which in turn holds RiskLimits.
 */
package com.valderen.mobiletrader.network.result

import com.valderen.mobiletrader.request.StartupConfigRequest

class StartUpResult: Response() {

    var data: StartUpConfig? = null

    companion object {
        fun getResponse(callback: MexCallBack) {
            StartupConfigRequest().execute(callback)
        }
    }

    /**
     * Unlike the other data classes in this package, every type here takes all its fields as
     * constructor parameters with no defaults, so each value must be supplied when built. Only
     * shareUrl, gaApk and supportCrypto may be null.
     */
    class StartUpConfig (
        var shareUrl: String?,
        var gaApk: String?,
        var referralCode: String,
        var cryptoSymbol: List<CryptoSymbol>,
        var stakeCoin: List<String>,
        var cryptoContractSymbol: List<CryptoSymbol>,
        var token: List<CryptoConfig>,
        var buyCrypto: Boolean,
        var supportCrypto: String?
    )

    /**
     * chainTypes records, for each chain, whether deposit and withdrawal are allowed.
     */
    class CryptoConfig(
        var tokenId: String,
        var baseTokenSymbols: List<CryptoSymbol>,
        var needAddressTag: Boolean,
        var chainTypes: List<ChainType>
    )

    class ChainType(
        var chainType: String,
        var allowWithdraw: Boolean,
        var allowDeposit: Boolean
    )

    /**
     * Precisions and the minimum trade quantity and amount are held as strings, not numbers.
     */
    class CryptoSymbol(
        var symbolId: String,
        var symbolName: String,
        var baseTokenId: String,
        var baseTokenName: String,
        var quoteTokenId: String,
        var basePrecision: String,
        var quotePrecision: String,
        var minTradeQuantity: String,
        var minTradeAmount: String,
        var baseTokenFutures: TokenFutures,
        var digitMerge: String,
        var showStatus: Boolean,
        var isReverse: Boolean,
        var secondLevelUnderlyingId: String
    )
    /**
     * levers is a non-null Array, while riskLimits is a non-null List.
     */
    class TokenFutures (
        var tokenId: String,
        var displayIndexToken: String,
        var contractMultiplier: String,
        var riskLimits: List<RiskLimits>,
        var levers: Array<String>,
    )
    class RiskLimits (
        var maintainMargin: String,
        var side: String,
    )
}
