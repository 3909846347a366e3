/*
 * Checks the app's trade socket against a local MockWebServer whose dispatcher upgrades only
 * /ws/v1 and answers every other path with 404. On the server side, a listener pushes an account
 * frame as soon as the socket opens, queues each text frame the client sends and answers the
 * client's close. setUp starts the server and points the app at it through a system property
 * before it leaves demo mode and sets the user's id and token. The test then checks the handshake
 * headers, the client's first frame, the balance from the pushed frame and the subscription frame.
 * tearDown closes the client and waits for the server to see the close before it shuts the server
 * down.
 */
package com.valderen.mobiletrader.request

import android.os.Looper
import com.valderen.mobiletrader.core.AppSession
import okhttp3.Response
import okhttp3.WebSocket
import okhttp3.WebSocketListener
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.util.concurrent.CountDownLatch
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit

/** The trade socket against a local server: handshake, heartbeat, subscription and a pushed frame. */
@RunWith(RobolectricTestRunner::class)
class WebSocketManager2Test {

    /**
     * The local server; its dispatcher must be in place before start() in setUp.
     */
    private val server = MockWebServer()
    /**
     * Text frames the client sent, in the order they arrived; poll with a timeout lets the test
     * wait for the next one.
     */
    private val received = LinkedBlockingQueue<String>()
    /**
     * Counted down once, when the server side sees the client start closing; tearDown waits on it.
     */
    private val closed = CountDownLatch(1)

    @Before
    fun setUp() {
        // The server's end of the socket, not the app's listener.
        val socket = object : WebSocketListener() {
            override fun onOpen(webSocket: WebSocket, response: Response) {
                // Sent on open, so it reaches the client before the test's own subscription; its
                // tb of 1234.5 is the balance the test waits for.
                webSocket.send("""{"dt":1,"uid":"u1","tb":1234.5,"ml":"150%"}""")
            }

            override fun onMessage(webSocket: WebSocket, text: String) {
                received.add(text)
            }

            override fun onClosing(webSocket: WebSocket, code: Int, reason: String) {
                // Answering with the same code completes the close handshake from the server side.
                webSocket.close(code, null)
                closed.countDown()
            }
        }
        server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest) =
                if (request.path == "/ws/v1") MockResponse().withWebSocketUpgrade(socket)
                else MockResponse().setResponseCode(404)
        }
        server.start()
        // server.url("/") is the server's root address with the port it picked when it started.
        System.setProperty("mobiletrader.server", server.url("/").toString())
        // The setter works the hosts out again, now on the local server.
        AppSession.demoMode = false
        AppSession.user.userId = "u1"
        // The handshake must carry this token as "Bearer t1".
        AppSession.user.token = "t1"
    }

    @After
    fun tearDown() {
        // The await gives the server's onClosing up to 5 seconds to run before shutdown.
        WebSocketManager2.close(false)
        closed.await(5, TimeUnit.SECONDS)
        server.shutdown()
        System.clearProperty("mobiletrader.server")
    }

    @Test
    fun accountFramePushedAfterConnectReachesTheUser() {
        // With no socket yet this subscription only connects; it is sent again once open.
        WebSocketManager2.subscribe(2, "5,7")
        var handshake = server.takeRequest(5, TimeUnit.SECONDS)
        // takeRequest returns null after 5 seconds, which ends the loop; other requests the app
        // makes get 404 and are skipped.
        while (handshake != null && handshake.path != "/ws/v1") handshake = server.takeRequest(5, TimeUnit.SECONDS)
        assertEquals("Bearer t1", handshake?.getHeader("Authorization"))
        assertEquals("100", handshake?.getHeader("code"))

        // The first frame the client sends once the socket is open; a poll that times out returns
        // null and fails here.
        assertEquals("{code:101}", received.poll(5, TimeUnit.SECONDS))
        val deadline = System.currentTimeMillis() + 5_000
        // The balance reaches AppSession on the paused Robolectric main looper, so each pass runs
        // its queued tasks; the loop gives up after 5 seconds.
        while (AppSession.user.totalBalance != 1234.5f && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
        assertEquals(1234.5f, AppSession.user.totalBalance)

        WebSocketManager2.subscribe(2, "5,7")
        // Now that the socket is open, the frame goes out at once: pos 2 and the ids "5,7" as a
        // list.
        assertEquals("{code:103, pos:2, sid:[5,7]}", received.poll(5, TimeUnit.SECONDS))
    }
}
