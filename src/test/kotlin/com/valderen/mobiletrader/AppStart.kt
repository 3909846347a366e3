package com.valderen.mobiletrader

import org.junit.AfterClass
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import java.io.File

/**
 * Starts the app as its users do: the stand-in server (stubs/server) on loopback, then the app under
 * Robolectric from the manifest's launcher, pointed at that server. After `-Dstart.seconds` (10) it
 * prints what the screen shows and, where Robolectric's native graphics run, writes target/app-start.png.
 *     mvn -B -q verify -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false
 * Not a test: surefire runs it only when named.
 */
@RunWith(AppStart.Runner::class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class AppStart {
    @Test
    fun start() {
        AppLaunch.start()
        AppLaunch.runUntil(Integer.getInteger("start.seconds", 10) * 1000L)
        println("app-start: on screen: " + AppLaunch.top?.javaClass?.name)
        print(AppLaunch.screen())
        if (AppLaunch.nativeGraphics && AppLaunch.top != null) {
            val png = File("target/app-start.png")
            AppLaunch.screenshot(png)
            println("app-start: screenshot " + png.absolutePath)
        } else {
            println("app-start: no screenshot (Robolectric's native graphics have no library for this machine)")
        }
    }

    /** Robolectric, with NATIVE graphics where they run. */
    class Runner(testClass: Class<*>) : RobolectricTestRunner(withGraphics(testClass)) {
        companion object {
            private fun withGraphics(testClass: Class<*>): Class<*> {
                if (AppLaunch.nativeGraphics) System.setProperty("robolectric.graphicsMode", "NATIVE")
                return testClass
            }
        }
    }

    companion object {
        @BeforeClass
        @JvmStatic
        fun startServer() = println("app-start: stand-in server at " + AppLaunch.startServer())

        @AfterClass
        @JvmStatic
        fun stopServer() = AppLaunch.stopServer()
    }
}
