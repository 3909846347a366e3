/*
 * Stand-in for the brokerage's servers: the two WebSockets. The trading socket (/ws/v1) takes the app's
 * {code:…} messages (103 subscribe, 101 heartbeat, 107 ping, 106 bye) and pushes account data (dt 1), quotes
 * (dt 2) and K-line ticks (dt 3) with prices scaled by 10^digits; the quote socket (/openapi/quote/ws/v1)
 * takes {symbol, topic, event, params} and pushes realtimes, mergedDepth and kline frames. Both push once a second.
 */
package com.valderen.mobiletrader.server

import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import okhttp3.Headers
import okhttp3.Response
import okhttp3.WebSocket
import okhttp3.WebSocketListener
import java.util.concurrent.CopyOnWriteArrayList
import kotlin.math.pow

class Sockets(private val s: StandInServer) {
    private val open = CopyOnWriteArrayList<Conn>()
    private val gson = Gson()

    abstract inner class Conn : WebSocketListener() {
        var ws: WebSocket? = null
        override fun onOpen(webSocket: WebSocket, response: Response) { ws = webSocket; open += this; synchronized(s.store) { opened() } }
        override fun onMessage(webSocket: WebSocket, text: String) { synchronized(s.store) { runCatching { message(text) }.onFailure { s.log("socket message '$text': $it") } } }
        /** answers the app's close so both sides finish the handshake */
        override fun onClosing(webSocket: WebSocket, code: Int, reason: String) { webSocket.close(code, null) }
        override fun onClosed(webSocket: WebSocket, code: Int, reason: String) { open -= this }
        override fun onFailure(webSocket: WebSocket, t: Throwable, response: Response?) { open -= this }
        fun send(o: Any) { ws?.send(gson.toJson(o)) }
        open fun opened() {}
        abstract fun message(text: String)
        abstract fun push(t: Long)
    }

    /** trading socket of one token */
    inner class TradeConn(private val token: String) : Conn() {
        private var acctPos = 0
        private val quotes = HashMap<Int, Set<Int>>()
        private val klines = HashMap<Int, Pair<Set<Int>, String>>()

        override fun opened() {
            if (s.store.sessions[token] == null) ws?.close(1008, "invalid token")
        }

        override fun message(text: String) {
            fun num(k: String) = Regex("$k\\s*:\\s*(\\d+)").find(text)?.groupValues?.get(1)?.toInt() ?: 0
            val sids = Regex("sid\\s*:\\s*\\[([^\\]]*)]").find(text)?.groupValues?.get(1).orEmpty().split(',').mapNotNull { it.trim().toIntOrNull() }.toSet()
            val period = Regex("period\\s*:\\s*\\[\\s*\"([^\"]*)\"").find(text)?.groupValues?.get(1).orEmpty()
            when (num("code")) {
                101 -> send(mapOf("code" to 101))
                107 -> { quotes.clear(); klines.clear(); send(mapOf("code" to 107)) }
                103 -> {
                    val pos = num("pos")
                    when (num("dt")) {
                        1 -> acctPos = pos
                        3 -> { Periods.len(period); klines[pos] = sids to period }
                        else -> quotes[pos] = sids
                    }
                }
            }
        }

        override fun push(t: Long) {
            val a = s.store.sessions[token] ?: run { ws?.close(1008, "invalid token"); return }
            if (acctPos > 0) {
                val f = s.trading.summary(a)
                send(mapOf("dt" to 1, "pos" to acctPos, "uid" to (a.owner?.userId ?: a.userId), "tb" to round(f.net, 2), "ml" to f.levelText(), "timestamp" to t))
            }
            for ((pos, sids) in quotes) for (sid in sids) {
                val i = s.market.bySid(sid)?.takeIf { it.isOpen(t) } ?: continue
                val k = 10.0.pow(i.dec)
                val day = i.bar(t - t % DAY, DAY, t)
                send(mapOf("dt" to 2, "pos" to pos, "sid" to sid, "bid" to Math.round(i.bid(t) * k), "ask" to Math.round(i.ask(t) * k), "open" to Math.round(day.o * k),
                    "high" to Math.round(day.h * k), "low" to Math.round(day.l * k), "volume" to round(day.v, 2), "timestamp" to t))
            }
            for ((pos, sub) in klines) for (sid in sub.first) {
                val i = s.market.bySid(sid)?.takeIf { it.isOpen(t) } ?: continue
                val k = 10.0.pow(i.dec)
                val start = Periods.start(sub.second, t)
                val b = i.bar(start, Periods.next(sub.second, start) - start, t)
                send(mapOf("dt" to 3, "pos" to pos, "sid" to sid, "period" to sub.second, "timestamp" to start, "bid" to Math.round(i.bid(t) * k),
                    "ask" to Math.round(i.ask(t) * k), "open" to Math.round(b.o * k), "high" to Math.round(b.h * k), "low" to Math.round(b.l * k), "volume" to round(b.v, 2)))
            }
        }
    }

    /** quote socket: subscriptions by symbol and topic */
    inner class QuoteConn : Conn() {
        private val subs = LinkedHashMap<String, Triple<Instrument, String, JsonObject>>()

        override fun message(text: String) {
            val js = JsonParser.parseString(text).asJsonObject
            if (js.has("ping")) { send(mapOf("pong" to js.get("ping").asLong)); return }
            val event = js.s("event")
            if (event == "cancel_all") { subs.clear(); return }
            val topic = js.s("topic")
            val params = js.obj("params")
            for (sym in js.s("symbol").split(',').map { it.trim() }.filter { it.isNotEmpty() }) {
                val i = s.market.find(sym)
                if (i == null) { send(mapOf("symbol" to sym, "topic" to topic, "code" to "-100010", "msg" to "Invalid Symbols!")); continue }
                if (event == "cancel") { subs.remove("$sym|$topic"); continue }
                if (event != "sub") continue
                subs["$sym|$topic"] = Triple(i, topic, params)
                if (topic.startsWith("kline_")) {
                    val p = topic.removePrefix("kline_")
                    val t = now()
                    var start = Periods.start(p, t)
                    val bars = ArrayList<Bar>()
                    repeat(params.i("limit", 200).coerceIn(1, 500)) { bars += i.bar(start, Periods.next(p, start) - start, t); start = Periods.prev(p, start) }
                    send(mapOf("symbol" to sym, "topic" to "kline", "params" to mapOf("klineType" to p, "limit" to bars.size), "f" to true,
                        "data" to bars.reversed().map { barJson(i, it) }))
                } else frame(i, topic, params, now())
            }
        }

        override fun push(t: Long) { for ((i, topic, params) in subs.values) frame(i, topic, params, t) }

        private fun barJson(i: Instrument, b: Bar) = mapOf("t" to b.t, "s" to i.id, "o" to b.o, "h" to b.h, "l" to b.l, "c" to b.c, "v" to str(b.v, 4))

        private fun frame(i: Instrument, topic: String, params: JsonObject, t: Long) {
            when {
                topic == "realtimes" -> {
                    val day = i.bar(t - t % DAY, DAY, t)
                    send(mapOf("symbol" to i.id, "topic" to "realtimes", "params" to params, "f" to false, "data" to listOf(mapOf("t" to t, "s" to i.id, "e" to 726,
                        "o" to day.o, "h" to day.h, "l" to day.l, "c" to i.last(t), "v" to str(day.v, 4), "index" to (i.underlying ?: i).last(t), "edp" to i.last(t)))))
                }
                topic == "mergedDepth" -> {
                    val scale = params.i("dumpScale", i.dec).coerceAtMost(i.dec)
                    val tick = 10.0.pow(-scale)
                    fun side(from: Double, dir: Int) = (0 until 20).map { k ->
                        listOf(str(round(from + dir * k * tick, scale), scale), str(0.05 + Instrument.hash01(t / 1000 * 41 + k * 7 + dir) * 3, 4)) }
                    send(mapOf("symbol" to i.id, "topic" to "mergedDepth", "params" to params, "f" to false,
                        "data" to listOf(mapOf("t" to t, "s" to i.id, "b" to side(Math.floor(i.bid(t) / tick) * tick, -1), "a" to side(Math.ceil(i.ask(t) / tick) * tick, 1)))))
                }
                topic.startsWith("kline_") -> {
                    val p = topic.removePrefix("kline_")
                    val start = Periods.start(p, t)
                    send(mapOf("symbol" to i.id, "topic" to "kline", "params" to mapOf("klineType" to p), "f" to false,
                        "data" to listOf(barJson(i, i.bar(start, Periods.next(p, start) - start, t)))))
                }
            }
        }
    }

    fun tradeListener(h: Headers): WebSocketListener = TradeConn(h["Authorization"].orEmpty().removePrefix("Bearer").trim())
    fun quoteListener(): WebSocketListener = QuoteConn()

    fun push() {
        val t = now()
        synchronized(s.store) { for (c in open) runCatching { c.push(t) }.onFailure { s.log("push failed: $it") } }
    }

    /** closes every connection and waits up to 2 s for the app's answer */
    fun closeAll() {
        for (c in open) c.ws?.close(1001, "server shutdown")
        val until = now() + 2000
        while (open.isNotEmpty() && now() < until) Thread.sleep(20)
    }
}
