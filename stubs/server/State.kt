/*
 * Stand-in for the brokerage's servers: the state kept in memory (users, accounts, balances, records, codes,
 * tokens), the data file (stubs/server/data.json) and the price feed every instrument moves with.
 */
package com.valderen.mobiletrader.server

import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import java.io.File
import java.math.BigDecimal
import java.math.RoundingMode
import java.time.Instant
import java.time.ZoneOffset
import java.time.ZonedDateTime
import java.util.concurrent.atomic.AtomicLong
import kotlin.math.PI
import kotlin.math.abs
import kotlin.math.floor
import kotlin.math.max
import kotlin.math.min
import kotlin.math.pow
import kotlin.math.sin

/** A refusal the real service would give: answered as the envelope's code and message. */
class Refusal(val code: Int, msg: String) : Exception(msg)

fun refuse(msg: String, code: Int = 10001): Nothing = throw Refusal(code, msg)

/** Account types as the app sends them (AssetSubFragment tabs: crypto, contract, finance). */
object Acct {
    const val CRYPTO = "1"
    const val CONTRACT = "3"
    const val FINANCE = "4"
    val all = listOf(CRYPTO, CONTRACT, FINANCE)
    fun name(a: String) = when (a) { CRYPTO -> "Crypto"; CONTRACT -> "Crypto Contract"; FINANCE -> "Crypto Collateral"; else -> "System" }
}

private val seq = AtomicLong(100000)
fun nextId(): String = seq.incrementAndGet().toString()
/** How far the stand-in's clock runs ahead of the machine's (a test moves it to a contest's start). */
@Volatile var clockShift = 0L
fun now() = System.currentTimeMillis() + clockShift

/** Plain decimal text, at most [dec] places, no exponent. */
fun str(v: Double, dec: Int = 8): String =
    BigDecimal(v).setScale(dec, RoundingMode.HALF_UP).stripTrailingZeros().toPlainString().let { if (it == "-0") "0" else it }

fun round(v: Double, dec: Int): Double = BigDecimal(v).setScale(dec, RoundingMode.HALF_UP).toDouble()

fun decimalsOf(step: String): Int = step.substringAfter('.', "").let { if (step.contains('.')) it.length else 0 }

fun JsonObject.s(k: String, d: String = ""): String = get(k)?.takeIf { !it.isJsonNull }?.asString ?: d
fun JsonObject.d(k: String, d: Double = 0.0): Double = get(k)?.takeIf { !it.isJsonNull }?.asDouble ?: d
fun JsonObject.i(k: String, d: Int = 0): Int = get(k)?.takeIf { !it.isJsonNull }?.asInt ?: d
fun JsonObject.b(k: String): Boolean = get(k)?.takeIf { !it.isJsonNull }?.asBoolean ?: false
fun JsonObject.arr(k: String): JsonArray = get(k)?.takeIf { it.isJsonArray }?.asJsonArray ?: JsonArray()
fun JsonObject.obj(k: String): JsonObject = get(k)?.takeIf { it.isJsonObject }?.asJsonObject ?: JsonObject()
fun JsonArray.objs(): List<JsonObject> = map { it.asJsonObject }
fun JsonArray.strs(): List<String> = map { it.asString }

/** Reads data.json: -Dmobiletrader.server.data, else stubs/server/data.json under the working directory or
 *  under a parent of the folder the server's classes were loaded from (target/test-classes). */
fun loadDataFile(): JsonObject {
    val candidates = mutableListOf<File>()
    System.getProperty("mobiletrader.server.data")?.let { candidates += File(it) }
    candidates += File("stubs/server/data.json")
    var dir: File? = runCatching { File(StandInServer::class.java.protectionDomain.codeSource.location.toURI()) }.getOrNull()
    while (dir != null) { candidates += File(dir, "stubs/server/data.json"); dir = dir.parentFile }
    val f = candidates.firstOrNull { it.isFile } ?: error("stand-in server: data.json not found (looked at $candidates)")
    return JsonParser.parseString(f.readText()).asJsonObject
}

/** One tradable thing: a finance CFD (numeric id, quoted over the trade socket), a spot symbol or a contract
 *  (quoted over the quote socket). Its price is a function of time (see [mid]). */
class Instrument(val js: JsonObject, val kind: Int, val underlying: Instrument?) {
    val id: String = js.s("id").ifEmpty { js.s("symbolId") }
    val sid: Int = js.i("sid", abs(id.hashCode() % 90000) + 10000)
    val name: String = js.s("name", id)
    val fname: String = js.s("fname", js.s("base") + "/" + js.s("quote"))
    val base: String = js.s("base")
    val settle: String = js.s("settle").ifEmpty { js.s("quote") }
    /** price decimals */
    val dec: Int = when (kind) {
        FIN -> js.i("dgts")
        SPOT -> decimalsOf(js.s("quotePrecision", "0.01"))
        else -> decimalsOf(js.s("digitMerge", "0.1").split(",").first())
    }
    val mult: Double = if (kind == FIN) js.d("vpl", 1.0) else js.d("multiplier", 1.0)
    private val p0 = js.d("price", 1.0)
    private val vol = js.d("vol", 0.03)
    val spread: Double = if (underlying != null && !js.has("spread")) underlying.spread else js.d("spread", 0.0)

    fun mid(t: Long): Double = underlying?.mid(t) ?: p0 * (1 + vol * wave(t))
    fun bid(t: Long = now()) = round(mid(t) - spread / 2, dec)
    fun ask(t: Long = now()) = round(mid(t) + spread / 2, dec)
    fun last(t: Long = now()) = round(mid(t), dec)
    /** the price drawn in charts: the bid for finance, the last price otherwise */
    fun chart(t: Long) = if (kind == FIN) bid(t) else last(t)

    /** sum of slow and fast waves plus per-second noise: the same instant always gives the same price */
    private fun wave(t: Long): Double {
        val s = t / 1000.0
        var x = 0.0
        for (k in PERIODS.indices) x += AMPS[k] * sin(2 * PI * s / PERIODS[k] + phase(k))
        val n = floor(s)
        val f = s - n
        return x + 0.004 * (noise(n.toLong()) * (1 - f) + noise(n.toLong() + 1) * f)
    }
    private fun phase(k: Int) = (((id.hashCode() * 31 + k) * 2654435761L) % 1000) / 1000.0 * 2 * PI
    private fun noise(n: Long): Double = hash01(id.hashCode().toLong() * 1000003 + n) * 2 - 1

    /** trading hours: "weekdays HH:MM-HH:MM" (UTC) or always open */
    fun isOpen(t: Long = now()): Boolean {
        val h = js.s("hours")
        if (!h.startsWith("weekdays")) return true
        val z = ZonedDateTime.ofInstant(Instant.ofEpochMilli(t), ZoneOffset.UTC)
        if (z.dayOfWeek.value >= 6) return false
        val (a, b) = h.substringAfter(' ').split('-').map { p -> p.split(':').let { it[0].toInt() * 60 + it[1].toInt() } }
        val m = z.hour * 60 + z.minute
        return m in a until b
    }

    /** next opening time (ms), for the "market opens in" text */
    fun nextOpen(t: Long = now()): Long { var x = t - t % 60000; while (!isOpen(x)) x += 60000; return x }

    /** a K-line bar [t0, t0+len): open, high, low, close sampled from the price function, volume from a hash */
    fun bar(t0: Long, len: Long, t: Long = now()): Bar {
        val end = min(t0 + len - 1, t)
        val n = (len / 60000).coerceIn(2, 24).toInt()
        var hi = max(chart(t0), chart(end)); var lo = min(chart(t0), chart(end))
        for (k in 1 until n) { val p = chart(t0 + (end - t0) * k / n); hi = max(hi, p); lo = min(lo, p) }
        val v = js.d("volume", 1000.0) * (len / 60000.0).pow(0.8) * (0.5 + hash01(sid * 7919L + t0 / 1000)) * (end - t0 + 1) / len
        return Bar(t0, chart(t0), hi, lo, chart(end), v)
    }

    /** the day's opening price (start of the UTC day) */
    fun dayOpen(t: Long = now()) = chart(t - t % DAY)

    companion object {
        const val FIN = 0
        const val SPOT = 1
        const val CONTRACT = 2
        private val PERIODS = doubleArrayOf(47.0, 610.0, 3600.0, 21600.0, 86400.0, 604800.0, 2592000.0, 31536000.0)
        private val AMPS = doubleArrayOf(0.005, 0.015, 0.04, 0.1, 0.2, 0.4, 0.8, 1.2)
        fun hash01(x: Long): Double {
            var z = x * -0x61c8864680b583ebL
            z = (z xor (z ushr 30)) * -0x40a7b892e31b1a47L
            z = (z xor (z ushr 27)) * -0x6b2fb644ecceee15L
            z = z xor (z ushr 31)
            return (z ushr 11).toDouble() / (1L shl 53).toDouble()
        }
    }
}

const val DAY = 86_400_000L

class Bar(val t: Long, val o: Double, val h: Double, val l: Double, val c: Double, val v: Double)

/** Period text as the app sends it ("1m", "15m", "1h", "1d", "1w", "1M") → bar length and bar start. */
object Periods {
    fun len(p: String): Long {
        val n = p.dropLast(1).toLongOrNull() ?: refuse("Unknown period: $p")
        return n * when (p.last()) { 'm' -> 60_000L; 'h' -> 3_600_000L; 'd' -> DAY; 'w' -> 7 * DAY; 'M' -> 30 * DAY; else -> refuse("Unknown period: $p") }
    }
    fun start(p: String, t: Long): Long = when {
        p.endsWith("M") -> ZonedDateTime.ofInstant(Instant.ofEpochMilli(t), ZoneOffset.UTC).withDayOfMonth(1).toLocalDate().atStartOfDay(ZoneOffset.UTC).toInstant().toEpochMilli()
        p.endsWith("w") -> (t + 3 * DAY) - (t + 3 * DAY) % len(p) - 3 * DAY // weeks start on Monday
        else -> t - t % len(p)
    }
    /** start of the bar after the one starting at [t] */
    fun next(p: String, t: Long): Long = if (p.endsWith("M")) start(p, t + 32 * DAY) else t + len(p)
    /** start of the bar before the one starting at [t] */
    fun prev(p: String, t: Long): Long = if (p.endsWith("M")) start(p, t - 1) else t - len(p)
}

/** Instruments, tokens and content from the data file. */
class Market(val data: JsonObject) {
    val config = data.obj("config")
    private val spotList = data.arr("spot").objs().map { Instrument(it, Instrument.SPOT, null) }
    private val spotBy = HashMap<String, Instrument>().also { m -> spotList.forEach { m[it.id] = it } }
    val spot: List<Instrument> = data.arr("spot").objs().mapIndexed { k, js ->
        js.s("underlying").takeIf { it.isNotEmpty() }?.let { Instrument(js, Instrument.SPOT, spotBy[it]) } ?: spotList[k] }
    val contracts = data.arr("contracts").objs().map { Instrument(it, Instrument.CONTRACT, spot.first { s -> s.id == it.s("underlying") }) }
    val finance = data.arr("finance").objs().map { Instrument(it, Instrument.FIN, null) }
    val all = finance + spot + contracts
    private val byId = all.associateBy { it.id }
    val tokens = data.arr("tokens").objs()

    fun find(id: String): Instrument? = byId[id]
    fun get(id: String): Instrument = byId[id] ?: refuse("Unknown instrument: $id")
    fun bySid(sid: Int) = finance.firstOrNull { it.sid == sid }
    fun token(id: String): JsonObject = tokens.firstOrNull { it.s("tokenId") == id } ?: refuse("Unknown token: $id")

    /** USD value of one unit of a token, from its price symbol */
    fun usd(token: String): Double {
        val t = tokens.firstOrNull { it.s("tokenId") == token } ?: return 0.0
        return t.s("priceSymbol").takeIf { it.isNotEmpty() }?.let { get(it).last() } ?: t.d("usd", 0.0)
    }

    /** settle-currency amount → USD, at the instrument's price (USD/xxx pairs divide by the price) */
    fun toUsd(i: Instrument, amount: Double, price: Double): Double = when {
        i.settle == "USD" || i.settle == "USDT" -> amount
        i.base == "USD" -> amount / price
        else -> amount * usd(i.settle)
    }
}

class Bal { var free = 0.0; var locked = 0.0; val total get() = free + locked }

/** One balance change of an account (balanceFlow). */
class Flow(val acct: String, val token: String, val type: String, val amount: Double, val ext: Map<String, String>? = null, val detail: Map<String, Any?>? = null) {
    val id = nextId()
    val ts = now()
}

/** A deposit or withdrawal: of the USD wallet ([wallet], finance account) or of a coin (crypto account).
 *  status: 0 waiting for proof, 1 reviewing, 2 done, 3 refused. */
class Transfer(val token: String, val chain: String, val amount: Double, val usdAmount: Double, val withdraw: Boolean, val address: String,
               val fee: Double = 0.0, val wallet: Boolean = false) {
    val id = nextId()
    val createTs = now()
    var status = 0
    var reviewAt = 0L
    var proof: String? = null
    val txid = "0x" + java.lang.Long.toHexString(Instrument.hash01(id.toLong()).toRawBits()) + id
}

enum class Kind { GUEST, REAL, DEMO, EXPE }

/** What one token signs into: a guest, a user's real, demo or experience account. Balances, orders and records. */
class Account(val userId: String, val kind: Kind, val owner: User?) {
    val bals = HashMap<String, HashMap<String, Bal>>()
    val flows = ArrayList<Flow>()
    val positions = ArrayList<FinOrder>()
    val pending = ArrayList<FinOrder>()
    val history = ArrayList<FinOrder>()
    val spotOrders = ArrayList<SpotOrder>()
    val ctrPositions = ArrayList<CtrPosition>()
    val ctrOrders = ArrayList<CtrOrder>()
    val fills = ArrayList<Fill>()
    val watch = LinkedHashSet<String>()
    val transfers = ArrayList<Transfer>()
    val transferLog = ArrayList<Map<String, Any>>()
    val stakes = ArrayList<Stake>()
    val bonuses = ArrayList<Bonus>()
    val mining = ArrayList<Mining>()
    val signed = LinkedHashSet<String>()
    var demoDelivered = false
    var expWithdrawn = 0.0

    fun bal(acct: String, token: String): Bal = bals.getOrPut(acct) { HashMap() }.getOrPut(token) { Bal() }

    fun credit(acct: String, token: String, amount: Double, type: String, ext: Map<String, String>? = null, detail: Map<String, Any?>? = null) {
        bal(acct, token).free += amount
        flows += Flow(acct, token, type, amount, ext, detail)
    }

    fun debit(acct: String, token: String, amount: Double, type: String, ext: Map<String, String>? = null, detail: Map<String, Any?>? = null) {
        if (amount <= 0) refuse("Invalid amount")
        if (bal(acct, token).free + 1e-9 < amount) refuse("Insufficient balance")
        bal(acct, token).free -= amount
        flows += Flow(acct, token, type, -amount, ext, detail)
    }

    /** move free → locked (orders, margins) */
    fun lock(acct: String, token: String, amount: Double) {
        val b = bal(acct, token)
        if (b.free + 1e-9 < amount) refuse("Insufficient balance")
        b.free -= amount; b.locked += amount
    }

    fun unlock(acct: String, token: String, amount: Double) {
        val b = bal(acct, token)
        val a = min(amount, b.locked); b.locked -= a; b.free += a
    }
}

/** A registered user: credentials, security settings, KYC, withdraw addresses, referral; owns up to three accounts. */
class User(val userId: String, var email: String, var password: String, val referrer: User?) {
    var verified = false
    val real = Account(userId, Kind.REAL, this)
    var demo: Account? = null
    var expe: Account? = null
    var telephone = ""
    var pendingPhone = ""
    var hasBindPhone = false
    var phoneValidate = false
    var gaSecret = ""
    var pendingGa = ""
    var googleValidate = false
    var tradePasswd = ""
    val referralCode = userId
    val profile = HashMap<String, String>()
    /** KYC steps: 0 none, 1 reviewing, 2 done, 3 refused, with the time a review ends */
    val kyc = HashMap<String, Int>()
    val kycReviewAt = HashMap<String, Long>()
    val kycDocs = HashMap<String, List<String>>()
    val uploads = HashMap<String, Int>()
    val addresses = ArrayList<Map<String, String>>()
    val referralEarnings = ArrayList<Map<String, Any>>()
    var firstDepositPaid = false
    val createTime = now()

    fun maskedEmail(): String = email.substringBefore('@').let { n -> n.take(2) + "****" + "@" + email.substringAfter('@') }
}

/** Finance CFD order/position (Position JSON). status: 1 open (position or pending), 2 closed, 3 cancelled, 4 rejected.
 *  type: 1 market, 2 pending. closeType: 1 market, 2 limit, 3 stop-out, 4 take profit, 5 stop loss. */
class FinOrder(val inst: Instrument, val side: Int, val type: Int, var lot: Double, val leverage: Double, val price: Double, var sl: Double, var tp: Double) {
    val id = nextId()
    val oid = "O$id"
    val createTime = now()
    var status = 1
    var execPrice = 0.0
    var filledTime = 0L
    var closeTime = 0L
    var closePrice = 0.0
    var closeType = 1
    var gross = 0.0
    var swap = 0.0
    var usedMargin = 0.0
    /** a pending order fills when the price reaches [price] from this side */
    var fillAbove = false
}

class SpotOrder(val inst: Instrument, val side: String, val type: String, val qty: Double, val price: Double) {
    val id = nextId()
    val time = now()
    var status = "NEW"
    var executedQty = 0.0
    var avgPrice = 0.0
    var lockedAmt = 0.0
}

class CtrPosition(val inst: Instrument, val isLong: Boolean, var leverage: Double) {
    val id = nextId()
    var qty = 0.0
    var avg = 0.0
    var margin = 0.0
    var realised = 0.0
    var sl = 0.0
    var tp = 0.0
}

class CtrOrder(val inst: Instrument, val side: String, val priceType: String, val price: Double, val qty: Double, val leverage: Double) {
    val id = nextId()
    val time = now()
    var status = "NEW"
    var executedQty = 0.0
    var avgPrice = 0.0
    var margin = 0.0
    var closePnl = 0.0
    val isClose get() = side.endsWith("CLOSE")
    val isLong get() = side == "BUY_OPEN" || side == "SELL_CLOSE"
}

class Fill(val orderId: String, val inst: Instrument, val side: String, val price: Double, val qty: Double, val fee: Double, val feeToken: String, val pnl: Double) {
    val tradeId = nextId()
    val time = now()
}

class Stake(val product: JsonObject, val group: JsonObject, val amount: Double) {
    val id = nextId()
    val stakeTs = now()
    val days = product.s("duration").toInt()
    val apy = product.s("estApy").toDouble()
    val endTs = stakeTs + days * DAY
    var paidOut = false
    val tokenPair get() = group.s("sourceToken") + "-" + group.s("targetToken")
    /** whole days passed (at most the duration) */
    fun daysPaid(t: Long = now()) = min(days.toLong(), (t - stakeTs) / DAY).toInt()
    fun daily() = amount * apy / 100 / 365
}

/** Deposit bonus. state: 0 claimable, 1 claimed (activates on the next trade), 2 active, 5 expired, 6 paid. */
class Bonus(val amount: Double, val oriLot: Double, val claimBy: Long) {
    val id = nextId()
    var state = 0
    var leftLot = oriLot
    var activeUntil = 0L
    val trades = ArrayList<Map<String, Any>>()
}

/** Mining reward of a closed trade, in OD, locked until [unlockTime]. state: 1 locked, 2 unlocked. */
class Mining(val userId: String, val amount: Double, val unlockTime: Long, val ext: Map<String, Any>) {
    val id = nextId()
    val createTime = now()
    var updateTime = createTime
    var state = 1
    fun json() = mapOf("id" to id, "userId" to userId, "amount" to amount, "type" to 1, "state" to state, "createTime" to createTime, "updateTime" to updateTime, "ext" to ext)
}
