/*
 * Stand-in for the brokerage's servers: market data. Home tabs, asset classes and lists, asset detail, K-line
 * history from the price feed, trading hours, watchlists, rates, funding, news, notices, banners and videos.
 */
package com.valderen.mobiletrader.server

import java.time.Instant
import java.util.Currency
import java.util.Locale
import java.time.ZoneOffset
import java.time.format.DateTimeFormatter
import kotlin.math.pow

private val TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm").withZone(ZoneOffset.UTC)

fun fmtTime(t: Long): String = TIME.format(Instant.ofEpochMilli(t))

private fun sign(currency: String) = Currency.getInstance(currency).getSymbol(Locale.US)

/** instruments of an asset class (by its name) */
private fun inClass(m: Market, name: String): List<Instrument> = when (name) {
    "Crypto" -> m.spot
    "Crypto contract" -> m.contracts
    else -> m.finance.filter { f -> f.js.arr("cates").strs().contains(name) }
}

private fun classJson(m: Market, s: StandInServer, ac: com.google.gson.JsonObject) = mapOf("id" to ac.i("id"), "name" to ac.s("name"), "lanKey" to ac.s("name"),
    "hasExchange" to (ac.arr("exchanges").size() > 0), "assetCount" to inClass(m, ac.s("name")).size, "path" to s.absolute(ac.s("path")))

/** Asset JSON. Finance prices (bid, ask, lc, open) are integers scaled by 10^dgts, the change chgv is in price units; crypto prices are plain. */
fun assetJson(c: Call, i: Instrument, detail: Boolean = false): Map<String, Any?> {
    val t = now()
    val fin = i.kind == Instrument.FIN
    val k = if (fin) 10.0.pow(i.dec) else 1.0
    val bid = if (fin) i.bid(t) else i.last(t)
    val lc = i.dayOpen(t)
    val day = i.bar(t - t % DAY, DAY, t)
    val acct = runCatching { c.acct }.getOrNull()
    val js = i.js
    val classes = c.m.data.arr("assetClasses").objs().filter { ac -> inClass(c.m, ac.s("name")).contains(i) }
    return mapOf(
        "id" to i.id, "sid" to i.sid, "name" to i.name, "fname" to i.fname, "asn" to i.name, "base" to i.base, "unit" to js.s("unit", i.base),
        "settle" to mapOf("currency" to i.settle), "bid" to Math.round(bid * k).toDouble(), "ask" to Math.round((if (fin) i.ask(t) else bid) * k).toDouble(),
        "lc" to Math.round(lc * k).toDouble(), "open" to Math.round(lc * k).toDouble(), "chgv" to (bid - lc),
        "chpg" to (bid - lc) * 100 / lc, "mopen" to i.isOpen(t), "motf" to (if (i.isOpen(t)) "" else fmtTime(i.nextOpen(t)) + " UTC"),
        "iwl" to (acct?.watch?.contains(i.id) ?: false), "scale" to i.dec, "dgts" to (if (fin) i.dec else 0),
        "minLot" to js.d("minLot", 1.0), "maxLot" to js.d("maxLot", 1000.0), "stepLot" to js.d("stepLot", 1.0),
        "lvg" to (if (fin) js.arr("lvg").map { it.asDouble } else js.arr("levers").map { it.asString.toDouble() }),
        "path" to c.s.absolute("/static/asset/" + i.name.lowercase() + ".png"),
        "smry" to mapOf("open" to day.o, "close" to i.chart(t - t % DAY - 1), "high" to day.h, "low" to day.l),
        "fea" to if (detail) classes.map { classJson(c.m, c.s, it) } else null,
        "rast" to if (detail) classes.firstOrNull()?.let { ac -> inClass(c.m, ac.s("name")).filter { it !== i }.take(4).map { assetJson(c, it) } } else null)
}

fun marketRoutes(r: MutableMap<String, Handler>) {
    r["/rest/v1/getTopCate"] = { c -> c.m.data.arr("homeTabs").strs().map { mapOf("lanKey" to it) } }
    r["/rest/v1/getAssetByCate"] = { c ->
        val name = c.req("cateName")
        val list = when (name) {
            "Hot" -> c.m.finance.filter { it.js.arr("cates").strs().contains("Hot") } + c.m.spot.take(1)
            else -> inClass(c.m, name)
        }
        if (list.isEmpty()) refuse("Unknown category: $name")
        val sectors = list.map { it.js.s("sector") }.distinct()
        val kids = if (sectors.size > 1 || sectors.first().isNotEmpty()) sectors.map { sec ->
            mapOf("cateName" to sec, "lanKey" to sec, "assets" to list.filter { it.js.s("sector") == sec }.map { assetJson(c, it) }) } else null
        listOf(mapOf("cateName" to name, "lanKey" to name, "assets" to if (kids == null) list.map { assetJson(c, it) } else null, "kids" to kids))
    }
    r["/rest/v1/getAssetClass"] = { c ->
        val type = c.req("type").toIntOrNull() ?: refuse("Invalid type")
        c.m.data.arr("assetClasses").objs().filter { ac -> ac.arr("types").any { it.asInt == type } }.map { classJson(c.m, c.s, it) }
    }
    r["/rest/v1/getExchange"] = { c ->
        val ac = assetClass(c)
        ac.arr("exchanges").objs().map { ex ->
            mapOf("id" to ex.i("id"), "name" to ex.s("name"), "lanKey" to ex.s("name"), "hasExchange" to false, "path" to c.s.absolute(ac.s("path")),
                "assetCount" to inClass(c.m, ac.s("name")).count { it.js.s("exchange") == ex.s("name") })
        }
    }
    r["/rest/v1/getAssetListByCate"] = { c -> inClass(c.m, assetClass(c).s("name")).map { assetJson(c, it) } }
    r["/rest/v1/getAssetListByExchange"] = r@{ c ->
        val ac = assetClass(c)
        // exchangeId 0: a class without exchanges (Search lists it directly), all of its assets
        if (c.req("exchangeId") == "0") return@r inClass(c.m, ac.s("name")).map { assetJson(c, it) }
        val ex = ac.arr("exchanges").objs().firstOrNull { it.i("id").toString() == c.req("exchangeId") } ?: refuse("Unknown exchange")
        inClass(c.m, ac.s("name")).filter { it.js.s("exchange") == ex.s("name") }.map { assetJson(c, it) }
    }
    r["/rest/v1/getPopularAssets"] = { c -> c.m.data.arr("popular").strs().map { assetJson(c, c.m.get(it)) } }
    r["/rest/v2/assetSearch"] = { c ->
        val q = c.req("name").lowercase()
        c.m.all.filter { it.id.lowercase().contains(q) || it.name.lowercase().contains(q) || it.fname.lowercase().contains(q) }.map { assetJson(c, it) }
    }
    r["/rest/v2/getAssetDetail"] = { c -> assetJson(c, c.m.get(c.req("assetId")), true) }
    r["/rest/v1/getInstrumentDetails"] = { c ->
        val i = c.m.get(c.req("assetId"))
        val t = now()
        val sessions = ArrayList<Map<String, Long>>()
        var x = t - t % 60000
        while (sessions.size < 5 && x < t + 14 * DAY) {
            if (i.isOpen(x)) { val s0 = x; while (i.isOpen(x) && x < s0 + 7 * DAY) x += 60000; sessions += mapOf("start" to s0, "end" to x) }
            x += 60000
        }
        mapOf("tradingTime" to sessions)
    }
    r["/rest/v1/getKlineHistory"] = { c ->
        val i = c.m.get(c.req("assetId"))
        val period = c.req("period")
        val t = now()
        val end = c.p("endTs").toLongOrNull()?.takeIf { it > 0 }
        // the newest bar: the current one, or the one before the bar starting at endTs (paging back)
        var start = if (end == null) Periods.start(period, t) else Periods.prev(period, Periods.start(period, minOf(end, t)))
        val bars = ArrayList<Bar>()
        repeat(200) { bars += i.bar(start, Periods.next(period, start) - start, t); start = Periods.prev(period, start) }
        mapOf("period" to period, "symbolId" to i.sid, "spread" to 1.0,
            "trendbarList" to bars.reversed().map { mapOf("timestamp" to it.t, "open" to it.o, "high" to it.h, "low" to it.l, "close" to it.c, "volume" to it.v) })
    }
    r["/rest/v1/marketIsOpen"] = { c ->
        c.req("symbolId").split(',').filter { it.isNotBlank() }.associate { sid -> sid.trim() to (c.m.bySid(sid.trim().toIntOrNull() ?: -1)?.isOpen() ?: refuse("Unknown symbol: $sid")) }
    }

    // watchlist
    r["/rest/v1/addAssetToWatchList"] = { c ->
        val i = c.m.get(c.req("assetId"))
        if (!c.acct.watch.add(i.id)) refuse("Already in the watchlist"); null
    }
    r["/rest/v1/deleteAssetInWatchList"] = { c -> if (!c.acct.watch.remove(c.req("assetId"))) refuse("Not in the watchlist"); null }
    r["/rest/v1/getWatchListHistory"] = { c -> c.acct.watch.mapNotNull { c.m.find(it) }.map { assetJson(c, it) } }

    // rates
    r["/rest/v2/getCurrencyUsdRate"] = { c ->
        val fx = c.m.finance.filter { it.js.arr("cates").strs().contains("Forex") }
        // symbol: the currency's sign, which the app puts before prices settled in it
        fx.associate { i ->
            if (i.base == "USD") i.settle to mapOf("symbol" to sign(i.settle), "settleName" to i.settle, "bid" to 1 / i.ask(), "ask" to 1 / i.bid())
            else i.base to mapOf("symbol" to sign(i.base), "settleName" to i.base, "bid" to i.bid(), "ask" to i.ask())
        }
    }
    r["/crypto/rest/v1/rates"] = { c ->
        val btc = c.m.usd("BTC"); val eth = c.m.usd("ETH")
        c.m.tokens.map { tk ->
            val u = c.m.usd(tk.s("tokenId"))
            mapOf("tokenId" to tk.s("tokenId"), "tokenName" to tk.s("name"), "USD" to u, "USDT" to u, "BTC" to u / btc, "ETH" to u / eth, "CNY" to u * 7.2, "time" to now())
        }
    }
    r["/util/rest/v1/fundingRates"] = { c ->
        val t = now()
        val eight = 8 * 3_600_000L
        c.m.contracts.filter { c.p("symbolId").isEmpty() || it.id == c.p("symbolId") }.map { i ->
            val last = t - t % eight
            val rate = (i.last(t) - i.dayOpen(t)) / i.dayOpen(t) * 0.01
            mapOf("tokenId" to i.id, "curServerTime" to t, "lastSettleTime" to last, "nextSettleTime" to last + eight,
                "fundingRate" to str(rate, 6), "settleRate" to str((i.last(last) - i.dayOpen(last)) / i.dayOpen(last) * 0.01, 6))
        }
    }
    r["/util/rest/v1/tokenConfig"] = { c ->
        val tk = c.m.token(c.req("tokenId"))
        mapOf("tokenId" to tk.s("tokenId"), "tokenName" to tk.s("name"), "icon" to c.s.absolute(tk.s("icon")), "chainTypes" to tk.arr("chains").strs().joinToString(","),
            "minWithdraw" to str(tk.d("minWithdraw")), "withdrawFee" to str(tk.d("fee")), "usdPrice" to str(c.m.usd(tk.s("tokenId")), 4)) +
            tk.obj("info").entrySet().associate { it.key to it.value.asString } // the introduction on the asset page
    }
    r["/crypto/rest/v1/contract/order/setting"] = { c ->
        c.req("symbol_ids").split(',').filter { it.isNotBlank() }.map { id ->
            val i = c.m.get(id.trim())
            val levers = i.js.arr("levers").strs()
            mapOf("orderFee" to mapOf("symbolId" to i.id, "openMakerFee" to "0.0005", "openTakerFee" to "0.0005", "closeMakerFee" to "0.0005", "closeTakerFee" to "0.0005"),
                "orderSetting" to mapOf("symbolId" to i.id, "leverage" to (levers.firstOrNull() ?: "1"), "isCross" to false),
                "riskLimit" to listOf("BUY_OPEN", "SELL_OPEN").map { side ->
                    mapOf("initialMargin" to str(1 / (levers.lastOrNull()?.toDouble() ?: 1.0), 4), "maintainMargin" to str(i.js.d("maintainMargin")),
                        "riskLimitAmount" to "1000000", "side" to side) })
        }
    }

    // content
    r["/rest/v1/getNews"] = { c ->
        val id = c.p("assetId")
        c.m.data.arr("news").objs().filter { id.isEmpty() || it.arr("assets").strs().contains(id) }.map {
            val ts = now() - it.i("hoursAgo") * 3_600_000L
            mapOf("title" to it.s("title"), "source" to it.s("source"), "link" to it.s("link"), "date" to fmtTime(ts), "dateTs" to ts,
                "picture" to it.s("picture").takeIf { p -> p.isNotEmpty() }?.let { p -> c.s.absolute(p) })
        }
    }
    r["/rest/v1/getNotice"] = { c -> c.m.data.arr("notices").objs().map { mapOf("notice" to it.s("notice"), "url" to it.s("url"), "createTime" to now() - it.i("hoursAgo") * 3_600_000L) } }
    r["/rest/v1/getBanner"] = { c -> c.m.data.arr("banners").objs().map { mapOf("type" to it.i("type"), "img" to c.s.absolute(it.s("img")), "url" to it.s("url"), "aid" to it.s("aid")) } }
    r["/rest/v2/tutorialVideoInfo"] = { c ->
        c.m.data.arr("videos").objs().map { g -> mapOf("cateName" to g.s("cateName"),
            "items" to g.arr("items").objs().map { mapOf("title" to it.s("title"), "video" to c.s.absolute(it.s("video")), "pic" to c.s.absolute(it.s("pic"))) }) }
    }
}

private fun assetClass(c: Call) = c.m.data.arr("assetClasses").objs().firstOrNull { it.i("id").toString() == c.req("cateId") } ?: refuse("Unknown category")
