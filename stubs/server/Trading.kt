/*
 * Stand-in for the brokerage's servers: trading. Finance CFD orders and positions (margin in USD from the
 * finance account), crypto spot orders and perpetual contracts, all filled from the price feed; the once-a-second
 * tick fills pending orders, triggers stops, stops out, and finishes reviews, payouts and unlocks.
 */
package com.valderen.mobiletrader.server

import kotlin.math.max
import kotlin.math.min

class FinSummary(val cash: Double, val reserved: Double, val profit: Double, val lockedBonus: Double) {
    val net get() = cash + profit
    val available get() = net - reserved
    val level get() = if (reserved > 0) net / reserved * 100 else 0.0
    fun levelText() = if (reserved > 0) str(level, 2) + "%" else "--"
}

class Trading(private val s: StandInServer) {
    private val m get() = s.market
    private val cfg get() = s.market.config

    fun accounts(): List<Account> =
        (s.store.users.values.flatMap { listOfNotNull(it.real, it.demo, it.expe) } + s.store.sessions.values).distinct()

    // ---- finance ---------------------------------------------------------------------------------------------

    fun cash(a: Account) = a.bal(Acct.FINANCE, "USDT")

    /** P/L in USD of a finance position at the price it would close at now */
    fun gross(o: FinOrder, t: Long = now()): Double {
        val px = if (o.side == 1) o.inst.bid(t) else o.inst.ask(t)
        return m.toUsd(o.inst, (px - o.execPrice) * (if (o.side == 1) 1 else -1) * o.lot * o.inst.mult, px)
    }

    /** overnight fee: per lot and UTC midnight passed since the fill */
    fun swap(o: FinOrder, t: Long = now()) = ((t / DAY) - (o.filledTime / DAY)) * o.inst.js.d("swap") * o.lot

    fun margin(i: Instrument, lot: Double, price: Double, lev: Double) = m.toUsd(i, price * lot * i.mult, price) / lev

    fun summary(a: Account): FinSummary = FinSummary(cash(a).free, a.positions.sumOf { it.usedMargin },
        a.positions.sumOf { gross(it) + swap(it) }, a.bonuses.filter { it.state in 1..2 }.sumOf { it.amount })

    fun financeHeader(a: Account): Map<String, Any> {
        val f = summary(a)
        return mapOf("financeBalance" to round(f.cash, 2), "reservedMargin" to round(f.reserved, 2), "netBalance" to round(f.net, 2), "totalMargin" to round(f.reserved, 2),
            "profit" to round(f.profit, 2), "marginLevel" to f.levelText(), "srcMarginLevel" to str(f.level, 2), "availableMargin" to round(f.available, 2),
            "transferState" to (if (a.positions.isEmpty()) 1 else 0), "usdAvailable" to round(max(0.0, min(f.cash, f.available)), 2), "lockedBonus" to round(f.lockedBonus, 2))
    }

    fun placeFinance(a: Account, i: Instrument, side: Int, type: Int, lot: Double, lev: Double, price: Double, sl: Double, tp: Double): FinOrder {
        if (i.kind != Instrument.FIN) refuse("Not a finance instrument")
        if (side != 1 && side != 2) refuse("Invalid trade side")
        if (type != 1 && type != 2) refuse("Invalid order type")
        if (!i.isOpen()) refuse("The market is closed")
        val js = i.js
        if (lot < js.d("minLot") - 1e-9 || lot > js.d("maxLot") + 1e-9) refuse("Lot must be between ${str(js.d("minLot"))} and ${str(js.d("maxLot"))}")
        val maxLev = js.arr("lvg").maxOfOrNull { it.asDouble } ?: 1.0
        if (lev < 1 || lev > maxLev) refuse("Leverage must be between 1 and ${str(maxLev)}")
        val o = FinOrder(i, side, type, lot, lev, if (type == 2) price else 0.0, sl, tp)
        val ref = if (type == 2) price.takeIf { it > 0 } ?: refuse("Invalid price") else if (side == 1) i.ask() else i.bid()
        checkStops(o, ref)
        if (type == 1) fillFinance(a, o, ref, true)
        else { o.fillAbove = price > (if (side == 1) i.ask() else i.bid()); a.pending += o }
        return o
    }

    fun checkStops(o: FinOrder, ref: Double) {
        val buy = o.side == 1
        if (o.sl > 0 && (if (buy) o.sl >= ref else o.sl <= ref)) refuse("Invalid stop loss price")
        if (o.tp > 0 && (if (buy) o.tp <= ref else o.tp >= ref)) refuse("Invalid take profit price")
    }

    /** fills at [px]; refuses (or, for a pending order, rejects it) when the margin is not available */
    private fun fillFinance(a: Account, o: FinOrder, px: Double, now: Boolean) {
        val need = margin(o.inst, o.lot, px, o.leverage)
        val fee = o.inst.js.d("fee") * o.lot * o.inst.mult
        if (summary(a).available < need + fee) {
            if (now) refuse("Insufficient margin")
            o.status = 4; o.closeTime = now(); a.pending.remove(o); a.history += o; return
        }
        a.pending.remove(o)
        o.execPrice = px; o.usedMargin = need; o.filledTime = now()
        if (fee > 0) a.debit(Acct.FINANCE, "USDT", fee, "Fees", mapOf("to" to o.inst.name))
        a.positions += o
        a.bonuses.filter { it.state == 1 }.forEach { it.state = 2; it.activeUntil = now() + cfg.i("bonusDays", 30) * DAY }
    }

    fun closeFinance(a: Account, o: FinOrder, closeType: Int) {
        val t = now()
        if (!o.inst.isOpen(t) && closeType == 1) refuse("The market is closed")
        o.closePrice = if (o.side == 1) o.inst.bid(t) else o.inst.ask(t)
        o.gross = gross(o, t); o.swap = swap(o, t); o.closeTime = t; o.status = 2; o.closeType = closeType
        a.positions.remove(o); a.history += o
        val pl = o.gross + o.swap
        if (pl >= 0) a.credit(Acct.FINANCE, "USDT", pl, "Profit", mapOf("from" to o.inst.name))
        else { val c = cash(a); val loss = min(-pl, c.free); c.free -= loss; a.flows += Flow(Acct.FINANCE, "USDT", "Loss", -loss, mapOf("loss-total" to str(-pl, 2), "loss-unpay" to str(-pl - loss, 2))) }
        afterTrade(a, o, t)
    }

    /** bonus progress, referral commission and mining reward of a closed trade */
    private fun afterTrade(a: Account, o: FinOrder, t: Long) {
        val notional = m.toUsd(o.inst, o.execPrice * o.lot * o.inst.mult, o.execPrice)
        a.bonuses.filter { it.state == 2 }.forEach { b ->
            b.leftLot = max(0.0, b.leftLot - o.lot)
            b.trades += mapOf("time" to t, "tradeVolume" to str(notional, 2), "tradeLot" to str(o.lot), "assetName" to o.inst.name, "bonusId" to b.id)
            if (b.leftLot <= 0) { b.state = 6; a.credit(Acct.FINANCE, "USDT", b.amount, "Unlock bonus") }
        }
        val u = a.owner ?: return
        if (a.kind != Kind.REAL) return
        u.referrer?.let { r ->
            val amt = m.toUsd(o.inst, o.inst.spread * o.lot * o.inst.mult, o.closePrice) * cfg.d("referralRate")
            if (amt > 0) {
                r.real.credit(Acct.FINANCE, "USDT", amt, "Referral", mapOf("from" to u.maskedEmail()))
                r.referralEarnings += mapOf("amount" to amt, "time" to t, "email" to r.maskedEmail(), "inviteEmail" to u.maskedEmail(), "key" to "commission")
            }
        }
        val lock = cfg.i("miningLockDays", 7) * DAY
        a.mining += Mining(a.userId, o.lot * cfg.d("miningPerLot"), t + lock, mapOf("closePosition" to true, "lockTime" to t, "tradeAmt" to o.lot,
            "unlockTime" to t + lock, "tradeSide" to o.side, "unit" to o.inst.js.s("unit"), "assetName" to o.inst.name))
    }

    fun positionJson(o: FinOrder, t: Long = now()): Map<String, Any?> {
        val open = o.status == 1 && o.filledTime > 0
        val g = round(if (open) gross(o, t) else o.gross, 2)
        val sw = round(if (open) swap(o, t) else o.swap, 2) + 0.0
        val i = o.inst
        // an order not filled (pending, cancelled, rejected) carries its limit price as executionPrice
        return mapOf("id" to o.id, "pid" to o.id, "oid" to o.oid, "sid" to i.sid, "assetId" to i.id, "assetName" to i.name, "assetFullName" to i.fname,
            "base" to i.base, "settle" to i.settle, "unit" to i.js.s("unit"), "status" to o.status, "tradeSide" to o.side, "vpl" to i.mult.toInt(),
            "lot" to o.lot, "price" to (if (o.type == 2) o.price else o.execPrice), "stopLoss" to o.sl, "takeProfit" to o.tp,
            "executionPrice" to (if (o.filledTime > 0) o.execPrice else o.price), "currentPrice" to (if (o.side == 1) i.bid(t) else i.ask(t)), "scale" to i.dec, "digits" to i.dec,
            "leverage" to o.leverage, "usedMargin" to round(o.usedMargin, 2), "gross" to g, "grossPercent" to (if (o.usedMargin > 0) round(g * 100 / o.usedMargin, 2) else 0.0),
            "currBid" to (if (o.status == 2) o.closePrice else i.bid(t)), "currAsk" to (if (o.status == 2) o.closePrice else i.ask(t)), "swap" to sw, "diff" to round(g + sw, 2), "diffPercent" to (if (o.usedMargin > 0) round((g + sw) * 100 / o.usedMargin, 2) else 0.0),
            "createTime" to o.createTime, "filledTime" to o.filledTime, "closeTime" to o.closeTime, "closeExecutionPrice" to o.closePrice,
            "type" to o.type, "closeType" to o.closeType)
    }

    // ---- spot ------------------------------------------------------------------------------------------------

    fun createSpot(a: Account, i: Instrument, side: String, type: String, qty: Double, price: Double): SpotOrder {
        if (i.kind != Instrument.SPOT) refuse("Not a spot symbol")
        if (side != "BUY" && side != "SELL") refuse("Invalid side")
        if (type != "LIMIT" && type != "MARKET") refuse("Invalid order type")
        if (qty < i.js.s("minTradeQuantity", "0").toDouble()) refuse("Quantity below the minimum")
        if (type == "LIMIT" && price <= 0) refuse("Invalid price")
        val o = SpotOrder(i, side, type, qty, price)
        val px = if (type == "MARKET") (if (side == "BUY") i.ask() else i.bid()) else price
        if (side == "BUY" && qty * px < i.js.s("minTradeAmount", "0").toDouble()) refuse("Amount below the minimum")
        o.lockedAmt = if (side == "BUY") qty * px else qty
        a.lock(Acct.CRYPTO, if (side == "BUY") i.settle else i.base, o.lockedAmt)
        a.spotOrders += o
        val market = if (side == "BUY") i.ask() else i.bid()
        if (type == "MARKET" || (side == "BUY" && price >= market) || (side == "SELL" && price <= market)) fillSpot(a, o, market)
        return o
    }

    private fun fillSpot(a: Account, o: SpotOrder, px: Double) {
        val i = o.inst
        val fee = 0.001
        if (o.side == "BUY") {
            val cost = o.qty * px
            a.unlock(Acct.CRYPTO, i.settle, o.lockedAmt)
            if (a.bal(Acct.CRYPTO, i.settle).free + 1e-9 < cost) { o.status = "REJECTED"; return }
            a.debit(Acct.CRYPTO, i.settle, cost, "Trade", mapOf("to" to i.id))
            a.credit(Acct.CRYPTO, i.base, o.qty * (1 - fee), "Trade", mapOf("from" to i.id))
            a.fills += Fill(o.id, i, o.side, px, o.qty, o.qty * fee, i.base, 0.0)
        } else {
            a.unlock(Acct.CRYPTO, i.base, o.lockedAmt)
            a.debit(Acct.CRYPTO, i.base, o.qty, "Trade", mapOf("to" to i.id))
            a.credit(Acct.CRYPTO, i.settle, o.qty * px * (1 - fee), "Trade", mapOf("from" to i.id))
            a.fills += Fill(o.id, i, o.side, px, o.qty, o.qty * px * fee, i.settle, 0.0)
        }
        o.status = "FILLED"; o.executedQty = o.qty; o.avgPrice = px; o.lockedAmt = 0.0
    }

    fun cancelSpot(a: Account, id: String) {
        val o = a.spotOrders.firstOrNull { it.id == id } ?: refuse("Order not found")
        if (o.status != "NEW") refuse("The order can no longer be cancelled")
        a.unlock(Acct.CRYPTO, if (o.side == "BUY") o.inst.settle else o.inst.base, o.lockedAmt)
        o.lockedAmt = 0.0; o.status = "CANCELED"
    }

    /** a market buy's origQty is in the quote token (what it spent), as the app's order rows read it */
    fun spotJson(o: SpotOrder) = mapOf("orderId" to o.id, "symbolId" to o.inst.id, "symbolName" to o.inst.id, "baseTokenId" to o.inst.base,
        "baseTokenName" to o.inst.base, "quoteTokenId" to o.inst.settle, "quoteTokenName" to o.inst.settle, "origQty" to str(if (o.type == "MARKET" && o.side == "BUY") o.qty * o.avgPrice else o.qty),
        "executedQty" to str(o.executedQty), "noExecutedQty" to str(o.qty - o.executedQty), "price" to str(if (o.type == "MARKET") o.avgPrice else o.price),
        "avgPrice" to str(o.avgPrice), "amount" to str(o.executedQty * o.avgPrice), "executedAmount" to str(o.executedQty * o.avgPrice),
        "side" to o.side, "status" to o.status, "time" to o.time, "type" to o.type, "updateTime" to o.time.toString(), "priceType" to o.type)

    // ---- contracts -------------------------------------------------------------------------------------------

    /** value in the margin token of [q] contracts at [px] */
    fun ctrValue(i: Instrument, q: Double, px: Double) = if (i.js.b("reverse")) q * i.mult / px else q * i.mult * px

    fun upnl(p: CtrPosition, px: Double = p.inst.last()): Double {
        val d = if (p.isLong) 1 else -1
        return if (p.inst.js.b("reverse")) d * p.qty * p.inst.mult * (1 / p.avg - 1 / px) else d * (px - p.avg) * p.qty * p.inst.mult
    }

    fun createContract(a: Account, i: Instrument, side: String, priceType: String, price: Double, qty: Double, lev: Double): CtrOrder {
        if (i.kind != Instrument.CONTRACT) refuse("Not a contract symbol")
        if (side !in listOf("BUY_OPEN", "SELL_OPEN", "BUY_CLOSE", "SELL_CLOSE")) refuse("Invalid side")
        if (qty <= 0 || qty != Math.floor(qty)) refuse("Quantity must be a whole number of contracts")
        val market = priceType == "MARKET_PRICE"
        if (!market && price <= 0) refuse("Invalid price")
        val o = CtrOrder(i, side, if (market) "MARKET_PRICE" else "INPUT", price, qty, lev)
        val buy = side.startsWith("BUY")
        val now = if (buy) i.ask() else i.bid()
        if (o.isClose) {
            val p = a.ctrPositions.firstOrNull { it.inst === i && it.isLong == o.isLong } ?: refuse("No position to close")
            if (available(a, p) + 1e-9 < qty) refuse("Quantity exceeds the closable position")
        } else {
            val levers = i.js.arr("levers").strs().map { it.toDouble() }
            if (lev !in levers) refuse("Invalid leverage")
            a.ctrPositions.firstOrNull { it.inst === i && it.isLong == o.isLong && it.leverage != lev }?.let { refuse("Leverage differs from the open position") }
            val v = ctrValue(i, qty, if (market) now else price)
            o.margin = v / lev + v * 0.0005
            a.lock(Acct.CONTRACT, i.settle, o.margin)
        }
        a.ctrOrders += o
        if (market || (buy && price >= now) || (!buy && price <= now)) {
            try { fillContract(a, o, now) } catch (e: Refusal) { cancelContract(a, o.id); a.ctrOrders.remove(o); throw e }
        }
        return o
    }

    private fun available(a: Account, p: CtrPosition) =
        p.qty - a.ctrOrders.filter { it.status == "NEW" && it.isClose && it.inst === p.inst && it.isLong == p.isLong }.sumOf { it.qty }

    private fun fillContract(a: Account, o: CtrOrder, px: Double) {
        val i = o.inst
        val fee = ctrValue(i, o.qty, px) * 0.0005
        if (!o.isClose) {
            val margin = ctrValue(i, o.qty, px) / o.leverage
            if (a.bal(Acct.CONTRACT, i.settle).free + o.margin + 1e-9 < margin + fee) refuse("Insufficient balance")
            a.unlock(Acct.CONTRACT, i.settle, o.margin)
            a.lock(Acct.CONTRACT, i.settle, margin)
            a.debit(Acct.CONTRACT, i.settle, fee, "Fees", mapOf("to" to i.id))
            val p = a.ctrPositions.firstOrNull { it.inst === i && it.isLong == o.isLong } ?: CtrPosition(i, o.isLong, o.leverage).also { a.ctrPositions += it }
            p.avg = if (i.js.b("reverse")) (p.qty + o.qty) / (p.qty / (if (p.avg > 0) p.avg else px) + o.qty / px) else (p.avg * p.qty + px * o.qty) / (p.qty + o.qty)
            p.qty += o.qty; p.margin += margin
        } else {
            val p = a.ctrPositions.firstOrNull { it.inst === i && it.isLong == o.isLong } ?: run { o.status = "CANCELED"; return }
            val q = min(o.qty, p.qty)
            val pnl = upnl(p, px) * q / p.qty
            val release = p.margin * q / p.qty
            p.qty -= q; p.margin -= release; p.realised += pnl - fee
            val b = a.bal(Acct.CONTRACT, i.settle)
            b.locked -= release
            b.free += max(0.0, release + pnl - fee)
            a.flows += Flow(Acct.CONTRACT, i.settle, "Profit and loss", pnl - fee, mapOf("from" to i.id))
            o.closePnl = pnl - fee
            if (p.qty <= 1e-9) a.ctrPositions.remove(p)
        }
        a.fills += Fill(o.id, i, o.side, px, o.qty, fee, i.settle, o.closePnl)
        o.status = "FILLED"; o.executedQty = o.qty; o.avgPrice = px
    }

    fun cancelContract(a: Account, id: String) {
        val o = a.ctrOrders.firstOrNull { it.id == id } ?: refuse("Order not found")
        if (o.status != "NEW") refuse("The order can no longer be cancelled")
        if (!o.isClose) a.unlock(Acct.CONTRACT, o.inst.settle, o.margin)
        o.status = "CANCELED"
    }

    fun liquidationPrice(p: CtrPosition): Double {
        val qm = p.qty * p.inst.mult
        val mm = p.inst.js.d("maintainMargin")
        return if (p.inst.js.b("reverse")) {
            val inv = if (p.isLong) 1 / p.avg + p.margin / qm else 1 / p.avg - p.margin / qm
            if (inv > 0) 1 / inv else 0.0
        } else max(0.0, if (p.isLong) (p.avg * qm - p.margin) / (qm * (1 - mm)) else (p.margin + p.avg * qm) / (qm * (1 + mm)))
    }

    fun ctrPositionJson(a: Account, p: CtrPosition): Map<String, Any?> {
        val i = p.inst
        val px = i.last()
        val u = upnl(p, px)
        val value = ctrValue(i, p.qty, px)
        val orderMargin = a.ctrOrders.filter { it.status == "NEW" && !it.isClose && it.inst === i }.sumOf { it.margin }
        return mapOf("positionId" to p.id, "symbolId" to i.id, "symbolName" to i.id, "exchangeId" to "726", "isLong" to if (p.isLong) "1" else "0",
            "side" to if (p.isLong) "BUY_OPEN" else "SELL_OPEN", "avgPrice" to str(p.avg, i.dec), "total" to str(p.qty), "available" to str(available(a, p)),
            "coinAvailable" to str(a.bal(Acct.CONTRACT, i.settle).free), "currentPrice" to px, "indices" to str(i.underlying?.last() ?: px, i.dec),
            "leverage" to str(p.leverage), "liquidationPrice" to str(liquidationPrice(p), i.dec), "margin" to str(p.margin),
            "marginRate" to str(if (value > 0) (p.margin + u) / value else 0.0, 4), "minMargin" to str(value * i.js.d("maintainMargin")),
            "orderMargin" to str(orderMargin), "positionValues" to str(value), "profitRate" to str(if (p.margin > 0) u / p.margin else 0.0, 4),
            "realisedPnl" to str(p.realised), "unrealisedPnl" to str(u), "isReverse" to i.js.b("reverse"), "scale" to i.dec, "unit" to i.settle,
            "multipler" to str(i.mult))
    }

    fun ctrOrderJson(o: CtrOrder) = mapOf("orderId" to o.id, "clientOrderId" to o.id, "accountId" to "", "symbolId" to o.inst.id, "symbolName" to o.inst.id,
        "baseTokenId" to o.inst.base, "baseTokenName" to o.inst.base, "quoteTokenId" to o.inst.settle, "quoteTokenName" to o.inst.settle,
        "side" to o.side, "status" to o.status, "type" to "LIMIT", "priceType" to o.priceType, "price" to str(if (o.priceType == "INPUT") o.price else o.avgPrice, o.inst.dec),
        "origQty" to str(o.qty), "executedQty" to str(o.executedQty), "noExecutedQty" to str(o.qty - o.executedQty), "avgPrice" to str(o.avgPrice, o.inst.dec),
        "amount" to str(ctrValue(o.inst, o.qty, if (o.avgPrice > 0) o.avgPrice else o.price)), "executedAmount" to str(if (o.avgPrice > 0) ctrValue(o.inst, o.executedQty, o.avgPrice) else 0.0),
        "leverage" to str(o.leverage), "margin" to str(o.margin), "isClose" to o.isClose, "closePnl" to str(o.closePnl), "time" to o.time,
        "updateTime" to o.time.toString(), "liquidationPrice" to "", "liquidationType" to "", "isLiquidationOrder" to false, "itemCount" to 0, "unit" to o.inst.settle)

    fun fillJson(f: Fill) = mapOf("price" to str(f.price, f.inst.dec), "fee" to str(f.fee), "orderId" to f.orderId, "tradeId" to f.tradeId, "pnl" to str(f.pnl),
        "feeTokenId" to f.feeToken, "feeTokenName" to f.feeToken, "quoteTokenId" to f.inst.settle, "side" to f.side, "quantity" to str(f.qty),
        "time" to f.time.toString(), "baseTokenId" to f.inst.base, "baseTokenName" to f.inst.base, "symbolId" to f.inst.id)

    // ---- the tick --------------------------------------------------------------------------------------------

    fun tick() {
        val t = now()
        for (u in s.store.users.values) for ((step, at) in u.kycReviewAt.entries.toList()) if (t >= at && u.kyc[step] == 1) { u.kyc[step] = 2; u.kycReviewAt.remove(step) }
        for (a in accounts()) {
            reviews(a, t)
            for (o in a.pending.toList()) {
                val px = if (o.side == 1) o.inst.ask(t) else o.inst.bid(t)
                if (o.inst.isOpen(t) && (if (o.fillAbove) px >= o.price else px <= o.price)) fillFinance(a, o, px, false)
            }
            for (o in a.positions.toList()) {
                if (!o.inst.isOpen(t)) continue
                val px = if (o.side == 1) o.inst.bid(t) else o.inst.ask(t)
                val buy = o.side == 1
                if (o.sl > 0 && (if (buy) px <= o.sl else px >= o.sl)) closeFinance(a, o, 5)
                else if (o.tp > 0 && (if (buy) px >= o.tp else px <= o.tp)) closeFinance(a, o, 4)
            }
            while (a.positions.isNotEmpty() && summary(a).level < cfg.d("stopOutLevel", 50.0)) closeFinance(a, a.positions.minByOrNull { gross(it) }!!, 3)
            for (o in a.spotOrders.filter { it.status == "NEW" }) {
                val px = if (o.side == "BUY") o.inst.ask(t) else o.inst.bid(t)
                if (if (o.side == "BUY") px <= o.price else px >= o.price) fillSpot(a, o, px)
            }
            for (o in a.ctrOrders.filter { it.status == "NEW" }) {
                val buy = o.side.startsWith("BUY")
                val px = if (buy) o.inst.ask(t) else o.inst.bid(t)
                if (if (buy) px <= o.price else px >= o.price) runCatching { fillContract(a, o, px) }.onFailure { cancelContract(a, o.id); o.status = "REJECTED" }
            }
            for (p in a.ctrPositions.toList()) {
                val px = p.inst.last(t)
                val hit = (p.sl > 0 && (if (p.isLong) px <= p.sl else px >= p.sl)) || (p.tp > 0 && (if (p.isLong) px >= p.tp else px <= p.tp)) ||
                    p.margin + upnl(p, px) <= ctrValue(p.inst, p.qty, px) * p.inst.js.d("maintainMargin")
                if (hit) fillContract(a, CtrOrder(p.inst, if (p.isLong) "SELL_CLOSE" else "BUY_CLOSE", "MARKET_PRICE", 0.0, p.qty, p.leverage).also { a.ctrOrders += it }, px)
            }
            for (b in a.bonuses) {
                if (b.state == 0 && t > b.claimBy) b.state = 5
                if (b.state == 2 && t > b.activeUntil) b.state = 5
            }
            for (st in a.stakes) if (!st.paidOut && t >= st.endTs) {
                st.paidOut = true
                val tok = st.group.s("targetToken")
                a.unlock(Acct.CRYPTO, st.group.s("sourceToken"), st.amount)
                a.credit(Acct.CRYPTO, tok, st.daily() * st.days, "Profit", mapOf("from" to "Staking"))
            }
            for (r in a.mining) if (r.state == 1 && t >= r.unlockTime) {
                r.state = 2; r.updateTime = t
                a.credit(Acct.CRYPTO, "OD", r.amount, "Airdrop", mapOf("from" to "Mining"))
            }
        }
    }

    /** deposits and withdrawals under review finish after the review time */
    private fun reviews(a: Account, t: Long) {
        for (x in a.transfers) if (x.status == 1 && t >= x.reviewAt) {
            x.status = 2
            if (x.withdraw) continue
            val acct = if (x.wallet) Acct.FINANCE else Acct.CRYPTO
            a.credit(acct, x.token, x.amount, "Deposit", detail = mapOf("quantity" to str(x.amount), "tokenId" to x.token, "address" to x.address, "time" to t, "statusDesc" to "Successful"))
            if (acct == Acct.FINANCE && a.kind == Kind.REAL) depositRewards(a, x.usdAmount)
        }
    }

    private fun depositRewards(a: Account, usd: Double) {
        val bonus = min(usd * cfg.d("depositBonusRate"), cfg.d("depositBonusMax"))
        if (bonus > 0) a.bonuses += Bonus(bonus, bonus * cfg.d("bonusLotPerUsd"), now() + cfg.i("bonusDays", 30) * DAY)
        val u = a.owner ?: return
        val r = u.referrer ?: return
        if (u.firstDepositPaid) return
        u.firstDepositPaid = true
        val amt = cfg.d("referralBonus")
        r.real.credit(Acct.FINANCE, "USDT", amt, "Referral", mapOf("from" to u.maskedEmail()))
        r.referralEarnings += mapOf("amount" to amt, "time" to now(), "email" to r.maskedEmail(), "inviteEmail" to u.maskedEmail(), "key" to "signup")
    }
}

fun tradeRoutes(r: MutableMap<String, Handler>) {
    // finance
    r["/rest/v2/placeOrder"] = { c ->
        c.s.trading.placeFinance(c.acct, c.m.get(c.req("assetId")), c.req("tradeSide").toIntOrNull() ?: 0, c.req("orderType").toIntOrNull() ?: 0,
            c.pos("lot"), c.num("leverage"), c.optNum("price"), c.optNum("stopLoss"), c.optNum("takeProfit")).let { c.s.trading.positionJson(it) }
    }
    r["/rest/v2/updatePosition"] = { c -> setStops(c, c.acct.positions) }
    r["/rest/v2/changeOrder"] = { c -> setStops(c, c.acct.pending) }
    r["/rest/v1/closePosition"] = { c ->
        val a = c.acct
        c.s.trading.closeFinance(a, a.positions.firstOrNull { it.id == c.req("id") } ?: refuse("Position not found"), 1); null
    }
    r["/rest/v1/cancelOrder"] = { c ->
        val a = c.acct
        val o = a.pending.firstOrNull { it.id == c.req("id") } ?: refuse("Order not found")
        a.pending.remove(o); o.status = 3; o.closeTime = now(); a.history += o; null
    }
    r["/rest/v1/pendingOrders"] = { c -> c.acct.pending.filter { it.inst.id == c.req("assetId") }.map { c.s.trading.positionJson(it) } }
    r["/rest/v1/getCurrentPosition"] = { c -> c.acct.positions.filter { it.inst.id == c.req("assetId") }.map { c.s.trading.positionJson(it) } }
    r["/rest/v1/getDealHistory"] = { c ->
        val size = c.int("pageSize", 15).coerceAtLeast(1)
        c.acct.history.sortedByDescending { it.closeTime }.drop((c.int("pageNo", 1) - 1).coerceAtLeast(0) * size).take(size).map { c.s.trading.positionJson(it) }
    }
    r["/rest/v1/getPositionAndPending"] = { c ->
        val a = c.acct
        val tr = c.s.trading
        mapOf("financePosition" to a.positions.map { tr.positionJson(it) }, "financePending" to a.pending.map { tr.positionJson(it) },
            "contractPosition" to a.ctrPositions.map { tr.ctrPositionJson(a, it) }, "contractPending" to a.ctrOrders.filter { it.status == "NEW" }.map { tr.ctrOrderJson(it) },
            "spotPending" to a.spotOrders.filter { it.status == "NEW" }.map { tr.spotJson(it) })
    }

    // spot
    r["/crypto/rest/v1/spot/create"] = { c ->
        val o = c.s.trading.createSpot(c.acct, c.m.get(c.req("symbol_id")), c.req("side").uppercase(), c.req("type").uppercase(), c.pos("quantity"), c.optNum("price"))
        mapOf("side" to o.side, "status" to o.status, "orderId" to o.id)
    }
    r["/crypto/rest/v1/spot/opens"] = { c -> c.acct.spotOrders.filter { it.status == "NEW" && it.inst.id == c.req("symbol_id") }.sortedByDescending { it.time }.map { c.s.trading.spotJson(it) } }
    r["/crypto/rest/v1/spot/cancel"] = { c -> c.s.trading.cancelSpot(c.acct, c.req("order_id")); null }
    r["/crypto/rest/v1/spot/tradeOrders"] = { c ->
        val from = c.p("from_order_id").toLongOrNull() ?: Long.MAX_VALUE
        c.acct.spotOrders.filter { it.status != "NEW" && it.id.toLong() < from }.sortedByDescending { it.id.toLong() }.take(20).map { c.s.trading.spotJson(it) }
    }
    // the app asks contract/matchInfo for spot fills and spot/detail for contract fills: both answer by order id
    for (path in listOf("/crypto/rest/v1/spot/detail", "/crypto/rest/v1/contract/matchInfo")) r[path] = { c ->
        val id = c.req("order_id")
        if (c.acct.spotOrders.none { it.id == id } && c.acct.ctrOrders.none { it.id == id }) refuse("Order not found")
        c.acct.fills.filter { it.orderId == id }.map { c.s.trading.fillJson(it) }
    }

    // contracts
    r["/crypto/rest/v1/contract/create"] = { c ->
        val o = c.s.trading.createContract(c.acct, c.m.get(c.req("symbol_id")), c.req("side").uppercase(), c.p("price_type").ifEmpty { "INPUT" },
            c.optNum("price"), c.pos("quantity"), c.optNum("leverage", 1.0))
        mapOf("side" to o.side, "status" to o.status, "orderId" to o.id)
    }
    r["/crypto/rest/v1/contract/cancel"] = { c -> c.s.trading.cancelContract(c.acct, c.req("order_id")); null }
    r["/crypto/rest/v1/contract/openOrders"] = { c ->
        c.acct.ctrOrders.filter { it.status == "NEW" && (c.p("symbol_id").isEmpty() || it.inst.id == c.p("symbol_id")) }.sortedByDescending { it.time }.map { c.s.trading.ctrOrderJson(it) }
    }
    r["/crypto/rest/v1/contract/tradeOrders"] = { c ->
        val from = c.p("from_order_id").toLongOrNull() ?: Long.MAX_VALUE
        c.acct.ctrOrders.filter { it.status != "NEW" && it.id.toLong() < from }.sortedByDescending { it.id.toLong() }.take(20).map { c.s.trading.ctrOrderJson(it) }
    }
    r["/crypto/rest/v1/contract/positions"] = { c ->
        c.acct.ctrPositions.filter { c.p("symbol_id").isEmpty() || it.inst.id == c.p("symbol_id") }.map { c.s.trading.ctrPositionJson(c.acct, it) }
    }
    r["/crypto/rest/v1/contract/modifyMargin"] = { c ->
        val a = c.acct
        if (c.p("type").ifEmpty { "INC" } != "INC") refuse("Only adding margin is supported")
        val p = ctrPosition(c)
        val amt = c.pos("amount")
        a.lock(Acct.CONTRACT, p.inst.settle, amt)
        p.margin += amt; null
    }
    r["/crypto/rest/v1/contract/stopProfitLoss/get"] = { c ->
        val p = ctrPosition(c)
        mapOf("symbolId" to p.inst.id, "isLong" to if (p.isLong) "1" else "0", "stopLoss" to (p.sl > 0), "stopLossPrice" to str(p.sl, p.inst.dec),
            "stopProfit" to (p.tp > 0), "stopProfitPrice" to str(p.tp, p.inst.dec))
    }
    r["/crypto/rest/v1/contract/stopProfitLoss/set"] = { c ->
        val p = ctrPosition(c)
        val sl = c.optNum("stop_loss_price"); val tp = c.optNum("stop_profit_price")
        if (sl <= 0 && tp <= 0) refuse("Please enter a price")
        val px = p.inst.last()
        if (sl > 0 && (if (p.isLong) sl >= px else sl <= px)) refuse("Invalid stop loss price")
        if (tp > 0 && (if (p.isLong) tp <= px else tp >= px)) refuse("Invalid take profit price")
        p.sl = sl; p.tp = tp; null
    }
    r["/crypto/rest/v1/contract/stopProfitLoss/cancel"] = { c -> val p = ctrPosition(c); p.sl = 0.0; p.tp = 0.0; null }
}

private fun ctrPosition(c: Call): CtrPosition {
    val long = c.req("is_long").let { it == "1" || it.equals("true", true) }
    return c.acct.ctrPositions.firstOrNull { it.inst.id == c.req("symbol_id") && it.isLong == long } ?: refuse("Position not found")
}

private fun setStops(c: Call, list: List<FinOrder>): Any? {
    val o = list.firstOrNull { it.id == c.req("id") } ?: refuse("Position not found")
    val sl = o.sl; val tp = o.tp
    o.sl = c.optNum("stopLoss"); o.tp = c.optNum("takeProfit")
    val ref = if (o.filledTime > 0) (if (o.side == 1) o.inst.bid() else o.inst.ask()) else o.price
    try { c.s.trading.checkStops(o, ref) } catch (e: Refusal) { o.sl = sl; o.tp = tp; throw e }
    return null
}
