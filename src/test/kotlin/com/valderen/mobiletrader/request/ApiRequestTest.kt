/*
 * Sends a guest login through the app's request code to a MockWebServer and checks both ends. On
 * the server side it checks the method, the body, the signature and the headers, and on the app
 * side what reached the MexCallBack and the EventBus. setUp points the app at the local server
 * through a system property and sets a known user ID and token, and tearDown shuts the server and
 * clears the property. sendGuestLogin idles the paused main looper until the callback has run, and
 * takeGuestLogin skips any other requests the server received. The dispatcher returns the answer
 * field, so a test changes that field before it sends.
 */
package com.valderen.mobiletrader.request

import android.os.Build
import android.os.Looper
import com.valderen.mobiletrader.common.AppUiHelper
import com.valderen.mobiletrader.core.AppSession
import com.valderen.mobiletrader.event.OperationResult
import com.valderen.mobiletrader.network.result.MexCallBack
import com.valderen.mobiletrader.network.result.Response
import com.valderen.mobiletrader.network.result.UserInfoResult
import com.valderen.mobiletrader.util.HashUtils
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.net.URLDecoder
import java.util.concurrent.TimeUnit

/** A real request through ApiRequest and OkHttp to a local server, and back to its callback. */
@RunWith(RobolectricTestRunner::class)
class ApiRequestTest {

    private val server = MockWebServer()
    /**
     * Code 1 with a user's data, the body the first test expects to reach the callback as u9.
     */
    private var answer = """{"code":1,"msg":"","data":{"userId":"u9","token":"t9","registered":false}}"""
    /**
     * Records the callback and the event as they arrive, so the second test can check their order.
     */
    private val seen = mutableListOf<String>()

    @Before
    fun setUp() {
        // Only guestLogin gets the answer, and every other path gets a 404, so no other request
        // can pass for the login.
        server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest) =
                if (request.path == "/rest/v1/guestLogin") MockResponse().setBody(answer)
                else MockResponse().setResponseCode(404)
        }
        server.start()
        // url("/") carries the port chosen when the server starts, so it is read after start().
        System.setProperty("mobiletrader.server", server.url("/").toString())
        // The setter works the hosts out again, now on the local server.
        AppSession.demoMode = false
        AppSession.user.userId = "u1"
        AppSession.user.token = "t1"
    }

    @After
    fun tearDown() {
        server.shutdown()
        System.clearProperty("mobiletrader.server")
    }

    /** Sends a guest login and waits, idling the paused main looper, for its callback. */
    private fun sendGuestLogin(): Response {
        var result: Response? = null
        GuestLoginRequest().send(object : MexCallBack {
            override fun onFailure(e: Exception) = throw AssertionError(e)
            override fun onResponse(response: Response) {
                seen.add("callback ${response.code}")
                result = response
            }
        })
        // A wall-clock limit rather than looper time, because the response comes over a real
        // socket. The loop idles the looper, sleeps 10 ms and checks again, for up to 10 s.
        val deadline = System.currentTimeMillis() + 10_000
        while (result == null && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
        return result ?: throw AssertionError("no callback")
    }

    private fun takeGuestLogin(): RecordedRequest {
        while (true) {
            // takeRequest returns null after 5 s with nothing queued, and requests to other paths
            // are skipped.
            val r = server.takeRequest(5, TimeUnit.SECONDS) ?: throw AssertionError("not sent")
            if (r.path == "/rest/v1/guestLogin") return r
        }
    }

    @Test
    fun guestLoginGoesOutSignedAndItsUserReachesTheCallback() {
        val result = sendGuestLogin() as UserInfoResult
        assertEquals("u9", result.data?.userId)

        val sent = takeGuestLogin()
        val privacy = AppUiHelper.getPrivacyUrl()
        assertEquals("POST", sent.method)
        // The body is form-encoded, so it is decoded before it is compared.
        assertEquals("machineName=$privacy", URLDecoder.decode(sent.body.readUtf8(), "UTF-8"))
        val ts = sent.getHeader("ts")
        // The signed string is the method, the path and the query, in that order, with ts taken
        // from the sent header. Hashed with the salt, it must equal the sign header.
        val signed = "POST/rest/v1/guestLogin?machineName=$privacy&uuid=$privacy&ts=$ts&tz=${AppUiHelper.getDeviceId()}"
        assertEquals(HashUtils.hash(signed + AppUiHelper.getSalt()), sent.getHeader("sign"))
        assertEquals("u1", sent.getHeader("userId"))
        assertEquals("Bearer t1", sent.getHeader("Authorization"))
        // The base headers name the app's store channel and the phone's model.
        assertEquals(AppUiHelper.getChannelName(), sent.getHeader("channel"))
        assertEquals(Build.MODEL, sent.getHeader("mobile"))
    }

    class ResultListener(private val seen: MutableList<String>) {
        @Subscribe
        fun onEvent(event: OperationResult) {
            seen.add("OperationResult")
        }
    }

    @Test
    fun code40002ReachesTheCallbackThenPostsOperationResult() {
        answer = """{"code":40002,"msg":"no access"}"""
        val listener = ResultListener(seen)
        EventBus.getDefault().register(listener)
        try {
            // With code 40002, the callback still receives the response, including its msg.
            assertEquals("no access", sendGuestLogin().msg)
        } finally {
            // Unregistered in finally, so a failed assertion does not leave the listener on the
            // default bus.
            EventBus.getDefault().unregister(listener)
        }
        // The callback's entry must come before the event's.
        assertEquals(listOf("callback 40002", "OperationResult"), seen)
    }
}
