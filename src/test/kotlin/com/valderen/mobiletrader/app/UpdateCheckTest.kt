package com.valderen.mobiletrader.app

import android.view.View
import android.widget.TextView
import com.valderen.mobiletrader.AppLaunch
import com.valderen.mobiletrader.R
import com.valderen.mobiletrader.programs.ProgramSteps.await
import com.valderen.mobiletrader.ui.activity.MainActivity
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog

/** The start-up update check (the About page's manual check is in ContentTest). */
@RunWith(RobolectricTestRunner::class)
class UpdateCheckTest {
    @Test
    fun aForcedUpdateOnTheServerIsOfferedAtStartWithoutClose() {
        synchronized(AppLaunch.server!!.store) {
            AppLaunch.server!!.market.config.getAsJsonObject("version").apply {
                addProperty("versionCode", 2022012100)
                addProperty("forceUpdate", true)
            }
        }
        AppLaunch.start()
        await("the app", 20_000) { AppLaunch.top is MainActivity }
        await("the update dialog") {
            ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }?.findViewById<TextView>(R.id.update_content)?.text?.toString() == "Bug fixes and improvements"
        }
        assertEquals(View.GONE, ShadowDialog.getLatestDialog().findViewById<View>(R.id.update_close).visibility)
    }

    companion object {
        @BeforeClass
        @JvmStatic
        fun startServer() {
            AppLaunch.startServer()
        }

        @AfterClass
        @JvmStatic
        fun stopServer() = AppLaunch.stopServer()
    }
}
