/*
 * Stand-in for the brokerage's servers: one local HTTP server answering every REST path the app uses (all its
 * hosts point here), plus the trading socket (/ws/v1) and the quote socket (/openapi/quote/ws/v1).
 * Start it with StandInServer().start(port); the app reaches it through -Dmobiletrader.server=<url>.
 */
package com.valderen.mobiletrader.server

import com.google.gson.GsonBuilder
import okhttp3.Headers
import okhttp3.MultipartReader
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import okio.Buffer
import java.awt.Color
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import java.net.InetAddress
import java.net.URLDecoder
import java.security.SecureRandom
import java.util.UUID
import java.util.concurrent.Executors
import java.util.concurrent.ScheduledExecutorService
import java.util.concurrent.TimeUnit
import javax.imageio.ImageIO
import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec

typealias Handler = (Call) -> Any?

/** One request: its path, params (query, form or multipart; "" is missing), headers and uploaded files. */
class Call(val s: StandInServer, val path: String, val params: Map<String, String>, val headers: Headers, val files: Map<String, ByteArray>) {
    val st get() = s.store
    val m get() = s.market
    val token: String = headers["Authorization"].orEmpty().removePrefix("Bearer").trim()
    /** the account the token signs into (guest, real, demo or experience) */
    val acct: Account by lazy { st.account(token) }
    /** the registered user behind the token (demo and experience accounts answer for their owner) */
    val user: User by lazy { acct.owner ?: refuse("Please sign in first") }

    fun p(k: String): String = params[k].orEmpty()
    fun req(k: String): String = params[k]?.takeIf { it.isNotEmpty() } ?: refuse("Missing parameter: $k")
    fun num(k: String): Double = req(k).toDoubleOrNull()?.takeIf { !it.isNaN() && !it.isInfinite() } ?: refuse("Invalid number: $k")
    fun pos(k: String): Double = num(k).takeIf { it > 0 } ?: refuse("Invalid amount")
    fun optNum(k: String, d: Double = 0.0): Double = p(k).takeIf { it.isNotEmpty() }?.let { num(k) } ?: d
    fun int(k: String, d: Int): Int = p(k).toIntOrNull() ?: d
}

/** Users, sessions (token → account), verification codes, security tickets and captchas. */
class Store(val s: StandInServer) {
    val users = LinkedHashMap<String, User>()
    val sessions = HashMap<String, Account>()
    private val retired = HashMap<String, Int>()
    private val codes = HashMap<String, Pair<String, Long>>()
    private val tickets = HashMap<String, Pair<User, Long>>()
    val captchas = HashMap<String, String>()
    /** buy-crypto price quotes by quote id */
    val buyQuotes = HashMap<String, Map<String, Any?>>()
    /** the last code "sent" to each e-mail address or phone number */
    val sent = LinkedHashMap<String, String>()
    private val rnd = SecureRandom()

    fun account(token: String): Account {
        if (token.isEmpty()) refuse("Please sign in first", 20004)
        sessions[token]?.let { return it }
        when (retired[token]) {
            40003 -> refuse("Your session has expired, please sign in again", 40003)
            40005 -> refuse("This account session has ended", 40005)
            else -> refuse("Invalid token", 20004)
        }
    }

    fun issue(a: Account): String = UUID.randomUUID().toString().replace("-", "").also { sessions[it] = a }

    /** ends every token of [a]; later use answers [code] */
    fun retire(a: Account, code: Int) {
        sessions.entries.filter { it.value === a }.forEach { retired[it.key] = code; sessions.remove(it.key) }
    }

    fun tokenOf(a: Account): String = sessions.entries.firstOrNull { it.value === a }?.key ?: issue(a)

    fun userByEmail(email: String) = users.values.firstOrNull { it.email.equals(email.trim(), true) }

    fun newCode(key: String, to: String, what: String): String {
        val code = String.format("%06d", rnd.nextInt(1_000_000))
        codes[key] = code to now() + s.market.config.i("codeMinutes", 10) * 60_000L
        sent[to] = code
        s.log("verification code for $what to $to: $code")
        return code
    }

    fun checkCode(key: String, code: String) {
        val (c, until) = codes[key] ?: refuse("Please request a verification code first")
        if (now() > until) refuse("The verification code has expired")
        if (c != code.trim()) refuse("Wrong verification code")
    }

    /** a step that checked a user's e-mail/SMS codes succeeded: they can't be used again */
    fun used(u: User) { codes.remove("email:" + u.userId); codes.remove("sms:" + u.userId) }

    fun emailCode(u: User, code: String) = checkCode("email:" + u.userId, code)
    fun smsCode(u: User, code: String) = checkCode("sms:" + u.userId, code)

    fun newTicket(u: User): String = UUID.randomUUID().toString().also { tickets[it] = u to now() + 600_000L }

    fun useTicket(t: String, consume: Boolean = true): User {
        val (u, until) = (if (consume) tickets.remove(t) else tickets[t]) ?: refuse("Verification required")
        if (now() > until) refuse("Verification expired, please verify again")
        return u
    }

    fun newGaSecret(): String = (1..16).map { "ABCDEFGHIJKLMNOPQRSTUVWXYZ234567"[rnd.nextInt(32)] }.joinToString("")

    fun checkGa(secret: String, code: String) {
        if (secret.isEmpty()) refuse("Google Authenticator is not bound")
        val c = now() / 30_000
        if ((c - 1..c + 1).none { totp(secret, it) == code.trim() }) refuse("Wrong Google Authenticator code")
    }

    /** RFC 6238 code (HMAC-SHA1, 6 digits) of a base32 secret for a 30 s step */
    fun totp(secret: String, step: Long): String {
        var bits = 0; var value = 0
        val key = Buffer()
        for (ch in secret.uppercase()) {
            value = (value shl 5) or "ABCDEFGHIJKLMNOPQRSTUVWXYZ234567".indexOf(ch)
            bits += 5
            if (bits >= 8) { key.writeByte((value ushr (bits - 8)) and 0xff); bits -= 8 }
        }
        val mac = Mac.getInstance("HmacSHA1").apply { init(SecretKeySpec(key.readByteArray(), "HmacSHA1")) }
        val h = mac.doFinal(Buffer().writeLong(step).readByteArray())
        val o = h[h.size - 1].toInt() and 0xf
        val n = ((h[o].toInt() and 0x7f) shl 24) or ((h[o + 1].toInt() and 0xff) shl 16) or ((h[o + 2].toInt() and 0xff) shl 8) or (h[o + 3].toInt() and 0xff)
        return String.format("%06d", n % 1_000_000)
    }
}

/** The stand-in server. [start] binds 127.0.0.1; [url] is the http base every app host maps to. */
class StandInServer {
    val market = Market(loadDataFile())
    val store = Store(this)
    internal val trading = Trading(this)
    internal val sockets = Sockets(this)
    private val routes = HashMap<String, Handler>()
    private val mws = MockWebServer()
    private var timer: ScheduledExecutorService? = null
    private val gson = GsonBuilder().disableHtmlEscaping().create()
    /** where log lines (codes sent, requests refused) go */
    var log: (String) -> Unit = { println("[stand-in] $it") }

    val url: String get() = "http://127.0.0.1:" + mws.port

    init {
        authRoutes(routes)
        marketRoutes(routes)
        tradeRoutes(routes)
        walletRoutes(routes)
        programRoutes(routes)
    }

    fun start(port: Int = 0): StandInServer {
        mws.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest) = handle(request)
        }
        mws.start(InetAddress.getByName("127.0.0.1"), port)
        timer = Executors.newSingleThreadScheduledExecutor { r -> Thread(r, "stand-in-feed").apply { isDaemon = true } }.also {
            it.scheduleAtFixedRate({ runCatching { tick() }.onFailure { e -> log("tick failed: $e") } }, 1, 1, TimeUnit.SECONDS)
        }
        return this
    }

    /** Closes both sockets' connections (waiting briefly for the app to answer the close) and stops. */
    fun shutdown() {
        timer?.shutdownNow()
        sockets.closeAll()
        runCatching { mws.shutdown() }.onFailure { log("shutdown: $it") }
    }

    /** the last verification code sent to an e-mail address or phone number */
    fun lastCode(to: String): String? = synchronized(store) { store.sent[to] }

    /** the current Google Authenticator code of a user who bound one */
    fun gaCode(email: String): String? = synchronized(store) {
        store.userByEmail(email)?.let { u -> (u.gaSecret.ifEmpty { u.pendingGa }).takeIf { it.isNotEmpty() }?.let { store.totp(it, now() / 30_000) } }
    }

    /** once a second: reviews finish, orders fill, stops trigger, then the sockets push */
    private fun tick() {
        synchronized(store) { trading.tick() }
        sockets.push()
    }

    private fun handle(r: RecordedRequest): MockResponse {
        val full = r.path ?: "/"
        val path = full.substringBefore('?')
        when {
            path == "/ws/v1" -> return MockResponse().withWebSocketUpgrade(sockets.tradeListener(r.headers))
            path == "/openapi/quote/ws/v1" -> return MockResponse().withWebSocketUpgrade(sockets.quoteListener())
            path.startsWith("/static/") -> return MockResponse().setHeader("Content-Type", "image/png").setBody(Buffer().write(png(path)))
            path.startsWith("/uploads/") -> return synchronized(store) { uploads[path] }?.let {
                MockResponse().setHeader("Content-Type", "image/jpeg").setBody(Buffer().write(it)) } ?: MockResponse().setResponseCode(404)
        }
        val handler = routes[path] ?: return MockResponse().setResponseCode(404).setBody("no such endpoint: $path")
        val params = LinkedHashMap<String, String>()
        val files = HashMap<String, ByteArray>()
        parseQuery(full.substringAfter('?', ""), params)
        val type = r.getHeader("Content-Type").orEmpty()
        if (type.startsWith("application/x-www-form-urlencoded")) parseQuery(r.body.readUtf8(), params)
        else if (type.startsWith("multipart/")) MultipartReader(r.body, type.substringAfter("boundary=").trim('"')).use { mr ->
            while (true) {
                val part = mr.nextPart() ?: break
                val name = Regex("name=\"([^\"]*)\"").find(part.headers["Content-Disposition"].orEmpty())?.groupValues?.get(1) ?: continue
                val bytes = part.body.readByteArray()
                if (part.headers["Content-Disposition"].orEmpty().contains("filename=")) files[name] = bytes else params[name] = String(bytes)
            }
        }
        val call = Call(this, path, params.filterValues { it.isNotEmpty() }, r.headers, files)
        val body = try {
            val data = synchronized(store) { handler(call) }
            mapOf("code" to 1, "msg" to "success", "data" to data)
        } catch (e: Refusal) {
            log("$path refused (${e.code}): ${e.message}")
            mapOf("code" to e.code, "msg" to e.message)
        }
        return MockResponse().setHeader("Content-Type", "application/json; charset=utf-8").setBody(gson.toJson(body))
    }

    /** k=v&k=v; values are percent-decoded only where they carry escapes (the app sends GET queries raw) */
    private fun parseQuery(q: String, into: MutableMap<String, String>) {
        for (pair in q.split('&')) {
            if (pair.isEmpty()) continue
            val k = pair.substringBefore('=')
            val v = pair.substringAfter('=', "")
            into[dec(k)] = dec(v)
        }
    }

    private fun dec(v: String) = if (v.contains('%')) runCatching { URLDecoder.decode(v.replace("+", "%2B"), "UTF-8") }.getOrDefault(v) else v

    /** images uploaded through /rest/v1/uploadImage and /wallet/rest/v1/uploadProof, by path */
    val uploads = HashMap<String, ByteArray>()

    fun absolute(path: String) = if (path.startsWith("/")) url + path else path

    companion object {
        /** a plain block served for every /static/ picture (64×64, banners and video covers 300×100), its colour taken from the path so logos differ */
        fun png(path: String): ByteArray {
            val w = if (path.startsWith("/static/banner/") || path.startsWith("/static/video/")) 300 else 64
            val h = if (w == 64) 64 else 100
            val img = BufferedImage(w, h, BufferedImage.TYPE_INT_RGB)
            img.setRGB(0, 0, w, h, IntArray(w * h) { Color.HSBtoRGB((path.hashCode() and 0xff) / 256f, 0.6f, 0.8f) }, 0, w)
            return ByteArrayOutputStream().also { ImageIO.write(img, "png", it) }.toByteArray()
        }
    }
}
