package com.valderen.mobiletrader

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Rect
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.valderen.mobiletrader.server.StandInServer
import com.valderen.mobiletrader.util.FragmentUtil
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowSystemClock
import java.io.File
import java.io.FileOutputStream
import java.time.Duration

/**
 * Runs the app under Robolectric as its users start it: the manifest's launcher activity, then every
 * activity the app starts (Robolectric only records startActivity), with real time passing on the
 * paused main looper so that network callbacks and delayed work arrive. Used by AppStart and StartTest.
 */
object AppLaunch {
    private val activities = ArrayList<ActivityController<out Activity>>()
    var server: StandInServer? = null
        private set

    /** Starts the stand-in server on loopback and points the app at it (call before the app is created). */
    fun startServer(): String {
        server = StandInServer().also { it.start() }
        val url = server!!.url.toString().trimEnd('/')
        System.setProperty("mobiletrader.server", url)
        return url
    }

    fun stopServer() {
        server?.shutdown()
    }

    /** While [block] runs, the stand-in answers [path] with HTTP 503, as a server that is down does. */
    fun <T> failing(path: String, block: () -> T): T {
        val mws = StandInServer::class.java.getDeclaredField("mws").apply { isAccessible = true }.get(server) as MockWebServer
        val normal = mws.dispatcher
        mws.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest) =
                if (request.path?.substringBefore('?') == path) MockResponse().setResponseCode(503) else normal.dispatch(request)
        }
        try {
            return block()
        } finally {
            mws.dispatcher = normal
        }
    }

    /** What the app asked of other apps (permission prompt, gallery, camera, settings), for tests to answer in their place. */
    val outside = ArrayList<Intent>()

    /** The activity on screen: the last one started that is not finishing. */
    val top: Activity?
        get() = activities.lastOrNull { !it.get().isFinishing }?.get()

    /** Robolectric's NATIVE graphics (needed for screenshots) have native libraries for these machines only. */
    val nativeGraphics: Boolean
        get() = System.getProperty("os.arch") in listOf("amd64", "x86_64") ||
            (System.getProperty("os.name").startsWith("Mac") && System.getProperty("os.arch") == "aarch64")

    /** Starts the launcher activity of the manifest (or [intent], e.g. a push message's or a link's). */
    fun start(intent: Intent? = null) {
        val app = RuntimeEnvironment.getApplication()
        activities.clear()
        open(intent ?: app.packageManager.getLaunchIntentForPackage(app.packageName)!!)
    }

    /** Closes the app's activities, as leaving it does (call at the end of a test that the next one starts afresh). */
    fun close() {
        activities.reversed().forEach { it.close() }
        activities.clear()
    }

    /** Turns the device to landscape: a configuration change that the top activity handles, or is re-created for. */
    fun turnToLandscape() {
        RuntimeEnvironment.setQualifiers("+land")
        activities.last { !it.get().isFinishing }.configurationChange()
        followActivities()
    }

    /** Lets the app run for up to [ms] of real time, in 50 ms steps, until [done] holds; returns [done]. */
    fun runUntil(ms: Long, done: () -> Boolean = { false }): Boolean {
        val looper = shadowOf(Looper.getMainLooper())
        val end = System.currentTimeMillis() + ms
        while (System.currentTimeMillis() < end && !done()) {
            Thread.sleep(50)
            looper.idleFor(Duration.ofMillis(50))
            followActivities()
        }
        return done()
    }

    /** Opens the activities the app started and destroys those it finished, in Android's order. */
    private fun followActivities() {
        val finished = activities.filter { it.get().isFinishing }
        finished.forEach { it.pause() }
        val app = RuntimeEnvironment.getApplication()
        while (true) shadowOf(app).nextStartedActivity?.let { if (it.component?.packageName == app.packageName) open(it) else outside.add(it) } ?: break
        finished.forEach { it.stop().destroy() }
        activities.removeAll(finished)
    }

    private fun open(intent: Intent) {
        // A running activity of that class gets the intent, as MainActivity (singleTask) does.
        val running = activities.lastOrNull { !it.get().isFinishing && it.get().javaClass.name == intent.component!!.className }
        if (running != null) {
            running.newIntent(intent)
            return
        }
        @Suppress("UNCHECKED_CAST")
        val cls = Class.forName(intent.component!!.className) as Class<Activity>
        activities.add(Robolectric.buildActivity(cls, intent).setup())
    }

    /** What the screen shows: the top activity's and the open dialogs' views on screen, with ids and texts. */
    fun screen(): String {
        val sb = StringBuilder()
        top?.let { dump(it.window.decorView, 0, sb) }
        ShadowDialog.getShownDialogs().filter(Dialog::isShowing).forEach { dump(it.window!!.decorView, 0, sb.append("dialog:\n")) }
        return sb.toString()
    }

    private fun dump(v: View, depth: Int, sb: StringBuilder) {
        // Hidden views and pages scrolled off screen are left out.
        if (v.visibility != View.VISIBLE || !v.getGlobalVisibleRect(Rect())) return
        sb.append("  ".repeat(depth)).append(v.javaClass.simpleName)
        if (v.id > 0) runCatching { sb.append(" #").append(v.resources.getResourceEntryName(v.id)) }
        sb.append(" [").append(v.width).append('x').append(v.height).append(']')
        if (v is TextView && v.text.isNotEmpty()) sb.append(" \"").append(v.text).append('"')
        sb.append('\n')
        if (v is ViewGroup) for (i in 0 until v.childCount) dump(v.getChildAt(i), depth + 1, sb)
    }

    /** [v] shows wholly on the screen, where a finger reaches it. */
    fun onScreen(v: View): Boolean = Rect().let { v.isShown && v.getGlobalVisibleRect(it) && it.width() == v.width && it.height() == v.height }

    /**
     * [v] shows where a finger reaches it (what a tap needs): visible up to its window's root, on the screen at least
     * in part, and, in the activity's window, on the page on top or beside it (a page added over others covers them).
     */
    fun shown(v: View): Boolean {
        val at = Rect()
        if (!v.isShown || !v.getGlobalVisibleRect(at)) return false
        val page = FragmentUtil.top?.view ?: return true
        if (page.rootView != v.rootView || generateSequence(v) { it.parent as? View }.any { it == page }) return true
        return Rect().let { !page.getGlobalVisibleRect(it) || !Rect.intersects(it, at) }
    }

    /**
     * Before a tap, the user looks for [v]: waits a moment for the screen to draw it, else scrolls the page that holds
     * it to it; fails with what the screen shows unless it is [shown] then.
     */
    fun reach(v: View) {
        if (!runUntil(300) { shown(v) }) v.requestRectangleOnScreen(Rect(0, 0, v.width, v.height), true)
        check(runUntil(1_000) { shown(v) }) {
            "tap on " + (if (v.id > 0) v.resources.getResourceEntryName(v.id) else v.toString()) + ", which is not shown; on screen:\n" + screen()
        }
    }

    /** The user leaves the app (its activity paused and stopped) and comes back to it after [away] on the app's clock. */
    fun leaveAndReturn(away: Duration) {
        val c = activities.last { !it.get().isFinishing }
        c.pause().stop()
        ShadowSystemClock.advanceBy(away)
        c.restart().resume()
        runUntil(500)
    }

    /** Writes the top activity's window as a PNG (NATIVE graphics only). */
    fun screenshot(file: File) {
        val decor = top!!.window.decorView
        val bmp = Bitmap.createBitmap(decor.width, decor.height, Bitmap.Config.ARGB_8888)
        decor.draw(Canvas(bmp))
        FileOutputStream(file).use { bmp.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }
}
