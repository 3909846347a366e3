/*
 * Keeps one OkHttp WebSocket to the session's quote URL open while the app is in the foreground.
 * connect starts a handshake; on open, the listener stores the socket, asks the current fragment
 * for data and starts a 30-second ping loop. Messages with data are passed to the current
 * fragment. A failure schedules a delayed retry, and a close with reason restart reconnects at
 * once. send and cancelAll write JSON text and do nothing while the socket is null.
 */
package com.valderen.mobiletrader.request

import com.valderen.mobiletrader.common.AppLogger
import com.valderen.mobiletrader.common.AppUiHelper
import com.valderen.mobiletrader.core.AppSession
import com.valderen.mobiletrader.network.model.WSBHEXResult
import com.google.gson.Gson
import java.net.Proxy
import okhttp3.Headers
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import okhttp3.WebSocket
import okhttp3.WebSocketListener

object WebSocketManager {

    /**
     * This is set only in onOpen and cleared on close or failure, so it stays null for the whole
     * handshake.
     */
    private var socket: WebSocket? = null
    private var retryCount = 0
    private var lastResult: WSBHEXResult? = null
    /**
     * This is true from connect until onOpen, onClosed or onFailure, so a second handshake can't
     * start while one is pending.
     */
    private var connecting = false

    private val gson = Gson()

    /**
     * Code 1000 with reason restart makes onClosed reconnect; reason bye leaves the socket closed.
     */
    fun close(restart: Boolean = true) {
        socket?.close(1000, if (restart) "restart" else "bye")
    }

    /**
     * This reschedules itself every 30 seconds only while a socket exists. When the socket is null
     * it calls connect instead, and onOpen restarts the loop.
     */
    fun heartbeat() {
        if (AppUiHelper.isAppInBackground()) {
            return
        }
        if (socket == null) {
            connect()
        } else {
            val text = "{\"ping\": ${System.currentTimeMillis()}}"
            socket?.send(text)
            AppUiHelper.postDelayed2(heartbeatTask, 30_000)
        }
    }

    fun cancelAll() {
        socket?.send("{\"event\":\"cancel_all\"}")
    }

    fun send(symbol: String, topic: String, event: String = "sub", params: String = "{}") {
        if (AppUiHelper.isAppInBackground() || topic.isEmpty()) {
            return
        }
        // connect only starts the handshake, so socket is still null here and this message is
        // skipped.
        if (socket == null) {
            connect()
        }
        socket?.apply {
            // params is inserted verbatim, so it must already be a JSON value such as the default
            // {}.
            val text =
                "{\"symbol\":\"$symbol\", \"topic\":\"$topic\", \"event\":\"${event}\", \"params\":${params}}"
            send(text)
        }
    }

    private fun connect() {
        if (socket != null || AppUiHelper.isAppInBackground() || connecting) {
            return
        }
        connecting = true

        val builder = OkHttpClient.Builder()
        // Outside test mode the client ignores any system proxy.
        if (!AppSession.instance.isTestMode()) {
            builder.proxy(Proxy.NO_PROXY)
        }
        val client = builder.build()
        val request0 = Request.Builder().url(AppSession.instance.quoteWsUrl)
        val builder0 = Headers.Builder().add("content-type", "application/json")
        request0.headers(builder0.build())
        client.newWebSocket(request0.build(), SocketListener())
        // Shutting down the executor lets the already-submitted handshake run but stops it taking
        // new tasks. Each connect builds a new client.
        client.dispatcher.executorService.shutdown()
    }

    private class SocketListener : WebSocketListener() {
        override fun onClosed(webSocket: WebSocket, code: Int, reason: String) {
            socket = null
            connecting = false
            AppLogger.logDebug("Lumo_WSBHEX", "onClosed, code: $code, reason: $reason")
            if (reason == "restart") {
                connect()
            }
        }

        override fun onClosing(webSocket: WebSocket, code: Int, reason: String) {
            AppLogger.logDebug("Lumo_WSBHEX", "onClosing, code: $code, reason: $reason")
        }

        override fun onFailure(webSocket: WebSocket, t: Throwable, response: Response?) {
            socket = null
            connecting = false
            AppLogger.logError("Lumo_WSBHEX", "onFailure, response: $response, t: ${t.message}")
            // Counting from 0, this allows 51 retries before giving up. The first 11 wait 10
            // seconds and the rest 20; for example, retryCount 11 waits 20 seconds.
            if (retryCount > 50) {
                return
            }
            val delay = if (retryCount > 10) 20_000L else 10_000L
            AppUiHelper.postDelayed2(retryTask, delay)
        }

        override fun onMessage(webSocket: WebSocket, text: String) {
            lastResult = gson.fromJson(text, WSBHEXResult::class.java)
            // Messages whose data is null or empty are kept in lastResult but not dispatched.
            if (lastResult?.data.isNullOrEmpty()) {
                // no data to dispatch

            } else {
                AppUiHelper.currentFragment?.onBhexData(lastResult!!)
            }
        }

        override fun onOpen(webSocket: WebSocket, response: Response) {
            // The socket is stored before heartbeat runs, so heartbeat sends a ping instead of
            // calling connect again.
            socket = webSocket
            AppLogger.logDebug("Lumo_WSBHEX", "onOpen, response: $response")

            AppUiHelper.currentFragment?.requestData()
            heartbeat()
            // Resetting here means the retry limit counts only failures since the last successful
            // open.
            retryCount = 0

            connecting = false
        }

    }

    private fun retryConnect() {
        connect()
        // The count goes up after connect starts, so it equals the retries attempted since the
        // last open.
        ++retryCount

        if (AppSession.instance.isTestEnv) {
            AppUiHelper.showToast("BWS disconnected，retry: $retryCount")
        }
        AppLogger.logDebug("Lumo_WSBHEX", "retry, , , time: $retryCount")
    }

    private val heartbeatTask = Runnable {
        heartbeat()
    }

    private val retryTask = Runnable {
        retryConnect()
    }

    val instance get() = this
}
