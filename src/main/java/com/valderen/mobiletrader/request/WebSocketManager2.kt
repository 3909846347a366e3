/*
 * Keeps one OkHttp WebSocket to session.wsUrl and authenticates it with a bearer token. connect
 * opens it, and the SocketListener's onOpen publishes the socket, asks the current fragment for
 * data and starts the heartbeat loop. onMessage parses each WSResult: dt 4 renews the token and
 * restarts the connection, dt 1 updates the user's account figures, and any other dt is a quote
 * forwarded to the current fragment. Failures schedule retryTask with backoff, and a close with
 * reason "restart" connects again. socket, connecting and retryCount are shared between caller
 * threads and listener callbacks.
 */
package com.valderen.mobiletrader.request

import com.valderen.mobiletrader.core.AppSession
import com.valderen.mobiletrader.common.AppLogger
import com.valderen.mobiletrader.common.AppUiHelper
import com.valderen.mobiletrader.network.model.WSResult
import com.valderen.mobiletrader.util.Prefs
import com.google.gson.Gson
import java.net.Proxy
import okhttp3.Headers
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import okhttp3.WebSocket
import okhttp3.WebSocketListener

/**
 * WebSocket Manager
 */
object WebSocketManager2 {

    /**
     * Set only in onOpen and cleared in onFailure and onClosed, so a non-null value means an open
     * connection.
     */
    private var socket: WebSocket? = null
    private val gson = Gson()
    /**
     * Counts retryTask runs since the last successful open; onOpen resets it to 0.
     */
    private var retryCount = 0
    /**
     * True from connect until onOpen, onFailure or onClosed, so it blocks a second handshake while
     * one is pending.
     */
    private var connecting = false

    private val heartbeatTask: Runnable = Runnable {
        heartbeat()
    }

    private val retryTask: Runnable = Runnable {
        // Retries pass code 104 as the code header; the counter is incremented after connect, so
        // the toast shows the new count.
        connect(104)
        retryCount++
        if (AppSession.instance.isTestMode()) {
            AppUiHelper.showToast("WS disconnected，retry : $retryCount")
        }
        AppLogger.logDebug("Trade_WS", "retry, , , time: $retryCount")
    }

    /**
     * Combined message
     */
    private fun buildMessage(code: Int, pos: Int = 0, sIds: String = "", dt: Int = 0, period: String = ""): String {
        // Builds text with unquoted keys and appends each optional field only when it is set; for
        // example, buildMessage(103, 2, "5,7") gives {code:103, pos:2, sid:[5,7]}.
        val message = StringBuilder("{code:$code")
        if (pos > 0) {
            message.append(", pos:$pos")
        }
        // An sIds value of "0" is treated the same as no ids.
        if (sIds.isNotEmpty() && sIds != "0") {
            message.append(", sid:[$sIds]")
        }
        if (dt > 0) {
            message.append(", dt:$dt")
        }
        if (period.isNotEmpty()) {
            // The period is quoted inside brackets, so period "M1" gives , period:["M1"].
            message.append(""", period:["$period"]""")
        }
        message.append("}")

        AppLogger.logVerbose("Trade_WS", message.toString())

        return message.toString()
    }

    /**
     * Connect
     */
    fun connect(code: Int = 100) {
        // Returns early when already connected, when in the background, or when a handshake is
        // pending.
        if (socket != null || AppUiHelper.isAppInBackground() || connecting) {
            return
        }

        val session = AppSession.instance
        // A user token is required even when the header will carry a demo or expe token.
        if (session.user.token.isNullOrEmpty()) {
            return
        }

        connecting = true

        /**
         * Build OkHttp
         */
        val client = OkHttpClient.Builder().apply {
            // Outside test mode the client bypasses any system proxy.
            if (!session.isTestMode()) {
                proxy(Proxy.NO_PROXY)
            }
        }.build()

        /**
         * Request url
         */
        val request = Request.Builder()
                .url(session.wsUrl)

        /**
         * Make headers
         */
        val headerBuilder = Headers.Builder().apply { 
            add("User-Agent", "Tradepad Android")
            add("content-type", "application/json")
            
            // A demo login takes precedence over an expe login, which takes precedence over the
            // user token; the Authorization header is left out when the chosen token is empty.
            val token = when {
                session.isDemoLoggedIn -> session.demoToken
                session.isExpeLoggedIn -> session.expeToken
                else -> session.user.token
            }
            
            if (!token.isNullOrEmpty()) {
                add("Authorization", "Bearer $token")
            }
            // Passes the code argument as a header: 100 by default, and 104 from retries,
            // heartbeat and reconnect.
            add("code", code.toString())
        }

        request.headers(headerBuilder.build())

        /**
         * Open socket
         */
        client.newWebSocket(request.build(), SocketListener())

        client.dispatcher.executorService.shutdown()
    }

    /**
     * Close connection and reason
     */
    fun close(restart: Boolean = true) {
        // Sends code 106, then a normal close (1000); onClosed reads the reason to decide whether
        // to connect again.
        socket?.send(buildMessage(106))
        socket?.close(1000, if (restart) "restart" else "bye")
    }

    /**
     * Heart beat
     */
    fun heartbeat() {
        // While the app is backgrounded the loop stops without rescheduling; with no socket it
        // calls connect(104), whose onOpen starts the loop again.
        if (AppUiHelper.isAppInBackground()) {
            return
        }
        if (socket == null) {
            connect(104)
            return
        }

        socket?.send(buildMessage(101))

        // Reschedules itself through heartbeatTask after 1000 * 30.
        AppUiHelper.postDelayed2(heartbeatTask, 1000 * 30)
    }

    /**
     * Rebuilds the connection: an open socket is closed with "restart", so onClosed connects again;
     * without one, it connects with code 104 as a retry does.
     */
    fun reconnect() {
        if (socket == null) connect(104) else close()
    }

    fun sendPing() {
        socket?.send(buildMessage(107))
    }

    /**
     * Subscribe
     */
    fun subscribe(pos: Int, sIds: String = "", dt: Int = 0, period: String = "") {
        // Requests with a pos of zero or less are ignored.
        if (pos <= 0 || AppUiHelper.isAppInBackground()) {
            return
        }

        // connect is asynchronous and socket stays null until onOpen, so the send below is skipped
        // when no socket was open.
        if (socket == null) {
            connect()
        }

        socket?.send(buildMessage(103, pos, sIds, dt, period))
    }

    /**
     * Socket listener
     */
    class SocketListener : WebSocketListener() {
        override fun onOpen(webSocket: WebSocket, response: Response) {
            // Publishing the socket here, rather than in connect, is what makes the send calls
            // take effect.
            socket = webSocket

            AppLogger.logDebug("Trade_WS", "onOpen, response: $response")

            // Lets the current fragment issue its requests again, then starts the heartbeat.
            AppUiHelper.currentFragment?.requestData()
            heartbeat()

            retryCount = 0
            connecting = false
        }

        override fun onMessage(webSocket: WebSocket, text: String) {
            (gson.fromJson(text, WSResult::class.java))?.let { result ->
                if (result.dt == 4) {
                    // A dt of 4 carries a renewed token in nt; outside demo or expe login it is
                    // stored and the socket closes with "restart", so the next connect sends the
                    // new token.
                    val session = AppSession.instance
                    if (result.nt.isNotEmpty() && !session.hasDemoOrExpeLogin) {
                        session.user.token = result.nt
                        Prefs.putString2("key_token", result.nt)
                        if (session.isTestMode()) {
                            session.mainHandler.postDelayed(Runnable { AppUiHelper.showLongToast("Token renew!") }, 0)
                        }
                        AppLogger.logError("Trade_WS", "Token renew!")
                        close()
                        return
                    }
                    return@let
                }

                if (result.dt == 1) { // account data
                    // Account data is applied only when its uid matches the logged-in user's.
                    if (result.uid == AppSession.instance.user.userId) {
                        AppSession.instance.user.apply {
                            totalBalance = result.tb
                            marginLevel = result.ml
                            dataGot = true
                        }
                    } else {
                        if (AppSession.instance.isTestMode()) {
                            AppUiHelper.showToast("WS UID wrong!")
                        }
                    }
                } else { // quote
                    // Quotes with a bid above the ask are dropped; an equal bid and ask pass
                    // through.
                    if (result.bid > result.ask) {
                        return@let
                    }
                    // Posted to the main handler because OkHttp calls the listener on a background
                    // thread.
                    AppSession.instance.mainHandler.postDelayed({ AppUiHelper.currentFragment?.onWsData(result) }, 0)
                }
            }
        }

        override fun onFailure(webSocket: WebSocket, t: Throwable, response: Response?) {
            socket = null
            connecting = false
            AppLogger.logError("Trade_WS", "onFailure, response: $response, t: ${t.message}")
            // Scheduling stops once retryCount is above 50; otherwise the delay is 5000, or 20000
            // once retryCount exceeds 10, so retryCount 11 waits 20000.
            if (retryCount > 50) {
                return
            }
            val delay = if (retryCount > 10) 1000 * 20L else 1000 * 5L
            AppUiHelper.postDelayed2(retryTask, delay)
        }

        override fun onClosing(webSocket: WebSocket, code: Int, reason: String) {
            AppLogger.logDebug("Trade_WS", "onClosing, code: $code, reason: $reason")
        }

        override fun onClosed(webSocket: WebSocket, code: Int, reason: String) {
            socket = null
            connecting = false
            AppLogger.logDebug("Trade_WS", "onClosed, code: $code, reason: $reason")
            // Only a close with reason "restart" reconnects here; other closes wait for heartbeat,
            // subscribe or reconnect to call connect.
            if (reason == "restart") {
                connect()
            }
        }
    }
}
