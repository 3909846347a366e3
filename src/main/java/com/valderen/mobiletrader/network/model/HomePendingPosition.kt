/*
 * Flattens finance, contract and crypto orders and positions into one row type,
 * HomePendingPosition, through five factory functions in its companion object. Each factory copies
 * the fields its source has and turns numbers and enums into strings with toString. It fills the
 * rest with fixed values: empty strings, 0f, vpl 1 and digits 0, with scale -1 for contract and
 * crypto rows. Finance pendings and finance positions both come from Position.
 * cloneFinancePosition and cloneContractPosition write to their argument before copying, so the
 * caller's object changes too.
 */
package com.valderen.mobiletrader.network.model

import com.valderen.mobiletrader.core.TradeConstants
import com.valderen.mobiletrader.common.AppUiHelper
import com.valderen.mobiletrader.common.formatFloat
import com.valderen.mobiletrader.common.isOne
import com.valderen.mobiletrader.common.parseFloat
/**
 * Row shared by every source type. Most values are kept as display strings, while gross, swap and
 * usedMargin stay Float and are 0f for rows that lack them.
 */
class HomePendingPosition(
    var id: String,
    var sid: Int,
    var name: String,
    var settle: String,
    var fname: String,
    var side: String,
    var lvg: String,
    var quantity: String,
    var quantityUnit: String,
    var price: String,
    var priceUnit: String,
    var base: String,
    var marginLevel: String,
    var gross: Float,
    var rate: String,
    var scale: Int,
    var swap: Float,
    var usedMargin: Float,
    var vpl: Int,
    var digits: Int,
    var time: Long

) {

    companion object {
        /**
         * Builds a pending finance row: price is the order price, and gross, swap, usedMargin and
         * rate are left at zero or empty.
         */
        fun cloneFinancePending(financePending: com.valderen.mobiletrader.network.model.Position) =
            HomePendingPosition(
                id = financePending.assetId,
                sid = financePending.sid,
                name = financePending.assetName,
                settle = financePending.settle,
                fname = financePending.assetFullName,
                side = financePending.tradeSide.toString(),
                lvg = financePending.leverage.toString(),
                quantity = financePending.lot.toString(),
                quantityUnit = AppUiHelper.localizeUnit(financePending.unit),
                price = financePending.price.toString(),
                priceUnit = "",
                base = financePending.base,
                marginLevel = "",
                gross = 0f,
                rate = "",
                scale = financePending.scale,
                swap = 0f,
                usedMargin = 0f,
                vpl = 1,
                digits = 0,
                time = financePending.createTime
            )

        fun cloneFinancePosition(financePosition: com.valderen.mobiletrader.network.model.Position): HomePendingPosition{
            // Computes gross and stores it on the given Position itself, e.g. diff 12.5 minus swap
            // 2.5 gives 10.
            financePosition.gross =
                financePosition.diff - financePosition.swap
            // Percent of used margin, e.g. gross 10 over usedMargin 50 gives 20. With usedMargin 0
            // the Float division yields Infinity or NaN rather than throwing.
            financePosition.grossPercent =
                financePosition.gross * 100 / financePosition.usedMargin
            // Unlike the pending case, price comes from executionPrice, and the computed gross,
            // formatted rate, swap, used margin, vpl and digits are copied across.
            return HomePendingPosition(
                id = financePosition.assetId,
                sid = financePosition.sid,
                name = financePosition.assetName,
                settle = financePosition.settle,
                fname = financePosition.assetFullName,
                side = financePosition.tradeSide.toString(),
                lvg = financePosition.leverage.toString(),
                quantity = financePosition.lot.toString(),
                quantityUnit = AppUiHelper.localizeUnit(financePosition.unit),
                price = financePosition.executionPrice.toString(),
                priceUnit = "",
                base = financePosition.base,
                marginLevel = "",
                gross = financePosition.gross,
                rate = financePosition.grossPercent.formatFloat(),
                scale = financePosition.scale,
                swap = financePosition.swap,
                usedMargin = financePosition.usedMargin,
                vpl = financePosition.vpl,
                digits = financePosition.digits,
                time = financePosition.createTime
            )
        }

        /**
         * Contract pending row: sid is 0, the symbol name fills both name and fname, and priceUnit
         * comes from getQuoteToken with the quote token id.
         */
        fun cloneContractPending(pending: ContractPending) = HomePendingPosition(
            id = pending.symbolId,
            sid = 0,
            name = pending.symbolName,
            settle = "",
            fname = pending.symbolName,
            side =  pending.side,
            lvg = pending.leverage,
            quantity = pending.origQty,
            quantityUnit = AppUiHelper.getContinueText(),
            price = pending.price,
            priceUnit = AppUiHelper.getQuoteToken(pending.symbolId, pending.quoteTokenId),
            base = "",
            marginLevel = "",
            gross = 0f,
            rate = "",
            scale = -1,
            swap = 0f,
            usedMargin = 0f,
            vpl = 1,
            digits = 0,
            time = pending.time
        )

        fun cloneContractPosition(position: ContractPosition): HomePendingPosition {
            // Overwrites position.side with the BUY_OPEN name when isLong passes isOne, otherwise
            // with SELL_OPEN, and the row below reads that value back.
            position.side = if (position.isLong.isOne()){TradeConstants.OrderAction.BUY_OPEN.name} else{TradeConstants.OrderAction.SELL_OPEN.name}
            // profitRate is parsed and scaled by 100 before formatting, e.g. "0.15" becomes 15.
            // time is fixed at 0 because nothing from ContractPosition is copied into it.
            return HomePendingPosition(
                id = position.symbolId,
                sid = 0,
                name = position.symbolName,
                settle = "",
                fname = position.symbolName,
                side = position.side,
                lvg = position.leverage,
                quantity = position.total,
                quantityUnit = AppUiHelper.getContinueText(),
                price = position.avgPrice,
                priceUnit = AppUiHelper.getQuoteToken(position.symbolId, position.unit),
                base = "",
                marginLevel = position.marginRate,
                gross = position.unrealisedPnl.parseFloat(),
                rate = (position.profitRate.parseFloat()*100).formatFloat(),
                scale = -1,
                swap = 0f,
                usedMargin = 0f,
                vpl =  1,
                digits =  0,
                time =  0
            )
        }

        /**
         * Crypto pending row: leverage is empty, side text comes from getCryptoSideText, and the
         * base token name is the quantity unit.
         */
        fun cloneCryptoPending(cryptoPending: CryptoPending) = HomePendingPosition(
            id = cryptoPending.symbolId,
            sid = 0,
            name = cryptoPending.symbolName,
            settle = "",
            fname = cryptoPending.symbolName,
            side = AppUiHelper.getCryptoSideText(cryptoPending.side),
            lvg = "",
            quantity = cryptoPending.origQty,
            quantityUnit = cryptoPending.baseTokenName,
            price = cryptoPending.price,
            priceUnit = AppUiHelper.getQuoteToken(cryptoPending.symbolId, cryptoPending.quoteTokenId),
            base = "",
            marginLevel = "",
            gross = 0f,
            rate = "",
            scale = -1,
            swap = 0f,
            usedMargin = 0f,
            vpl = 1,
            digits = 0,
            time = cryptoPending.time
        )
    }
}
