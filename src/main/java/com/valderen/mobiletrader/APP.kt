/*
 * Sets up the process once the app starts, and holds the state that screens and helpers share.
 * onCreate stores the instance in INSTANCE in every process, but only the main process goes on to
 * set the default environment, the lifecycle listener, the fonts and Branch. The lifecycle
 * listener keeps isBackground up to date and stamps the time the app went to the background. On
 * return it uses that time to choose between a socket reconnect and a heartbeat, but only once
 * activity has been assigned.
 */
package com.valderen.mobiletrader

import android.app.ActivityManager
import android.app.Application
import android.content.Context
import android.graphics.Typeface
import android.os.Process
import android.os.StrictMode
import androidx.multidex.MultiDex
import com.valderen.mobiletrader.common.AppLogger
import com.valderen.mobiletrader.core.AppSession
import com.valderen.mobiletrader.request.WebSocketManager2
import com.valderen.mobiletrader.ui.activity.MainActivity
import com.valderen.mobiletrader.ui.activity.SplashActivity
import com.valderen.mobiletrader.util.AppUtils
import com.valderen.mobiletrader.util.FragmentNavigator
import com.valderen.mobiletrader.util.LifecycleManager
import com.valderen.mobiletrader.util.Prefs
import io.branch.referral.Branch

class APP : Application() {

    /**
     * Renaming the getter keeps the property's JVM getter from clashing with the isBackground()
     * function below, since both would otherwise compile to isBackground().
     */
    @get:JvmName("backgroundFlag")
    var isBackground = false
        private set

    /** FragmentUtil, AppUtils and AppUiHelper ask it this way. */
    fun isBackground() = isBackground

    /**
     * Reading activity before it is assigned throws UninitializedPropertyAccessException, so
     * callers check hasMain() first.
     */
    private lateinit var main: MainActivity
    var splash: SplashActivity? = null

    var killed = true

    var activity: MainActivity
        get() = main
        set(value) {
            main = value
        }

    fun hasMain() = ::main.isInitialized

    /**
     * Finds this process by matching its pid against the running processes. It returns null if the
     * service or the list is missing or nothing matches, and isMainProcess is then false.
     */
    private fun getCurProcessName(): String? {
        val activityManager =
            getSystemService(Context.ACTIVITY_SERVICE) as? ActivityManager ?: return null
        val runningAppProcesses = activityManager.runningAppProcesses ?: return null
        for (appProcess in runningAppProcesses) {
            if (appProcess != null && appProcess.pid == Process.myPid()) {
                return appProcess.processName
            }
        }
        return null
    }

    private fun initBranch() {
        Branch.getAutoInstance(this)
    }

    private fun initHost() {
        // The default is written only when the stored value is null or empty, so an environment
        // chosen earlier survives restarts.
        val oldName = Prefs.getString("key_env", "")
        if (oldName.isNullOrEmpty()) Prefs.putString("key_env", AppSession.getDefaultEnvName())
    }

    private fun initLifecycle() {
        LifecycleManager.install(this)
            .setTaskSwitchListener(object : LifecycleManager.OnTaskSwitchListener {
                override fun onTaskSwitchToBackground() {
                    isBackground = true
                    // This timestamp is what the foreground branch subtracts from to measure how
                    // long the app was away.
                    AppSession.setBsTime(System.currentTimeMillis())
                    AppLogger.logDebug("Andke", "switch to background")
                }

                override fun onTaskSwitchToForeground() {
                    isBackground = false
                    AppLogger.logDebug("Andke", "switch to foreground")
                    // Until the main activity has been assigned, returning to the foreground does
                    // no socket work and no fingerprint check.
                    if (hasMain()) {
                        val diff = System.currentTimeMillis() - AppSession.getBsTime()
                        // For example, a gap of 180000 ms is more than 120000, so the socket
                        // reconnects, while a gap of 60000 ms only sends a heartbeat.
                        if (diff > 120_000) {
                            WebSocketManager2.reconnect()
                            AppLogger.logDebug("Andke", "Background over 2min, reconnect ws")
                        } else {
                            WebSocketManager2.heartbeat()
                        }
                        if (AppUtils.shouldVerifyFingerprint()) {
                            FragmentNavigator.showVerifyFingerprint()
                        }
                    }

                }
            })
    }

    private fun isMainProcess() = packageName == getCurProcessName()

    override fun onCreate() {
        super.onCreate()
        // This assignment comes before the process check so INSTANCE is usable in every process,
        // even where the rest of setup is skipped.
        INSTANCE = this

        if (!isMainProcess()) return

        AppLogger.applyDebugMode()

        initHost()

        strictMode()

        initLifecycle()

        setTypeface()

        initBranch()

    }

    /**
     * Each bundled weight is passed to AppUtils.setTypefaceField under one of the Typeface family
     * names: normal under SANS_SERIF, medium under SERIF, bold under MONOSPACE.
     */
    private fun setTypeface() {
        val normalface = Typeface.createFromAsset(
            getAssets(),
            "fonts/alibaba_normal.otf"
        )
        AppUtils.setTypefaceField("SANS_SERIF", normalface)

        val mediumface = Typeface.createFromAsset(
            getAssets(),
            "fonts/alibaba_medium.otf"
        )
        AppUtils.setTypefaceField("SERIF", mediumface)

        val boldface = Typeface.createFromAsset(
            getAssets(),
            "fonts/alibaba_bold.otf"
        )
        AppUtils.setTypefaceField("MONOSPACE", boldface)
    }

    private fun strictMode() {
        val builder = StrictMode.VmPolicy.Builder()
        StrictMode.setVmPolicy(builder.build())
        builder.detectFileUriExposure()
    }

    override fun attachBaseContext(base: Context) {
        super.attachBaseContext(base)
        // Installing in attachBaseContext runs before onCreate, so classes in secondary dex files
        // can already be loaded when setup starts.
        MultiDex.install(this)
    }

    companion object {
        /**
         * Set on every process start in onCreate, and any read before that throws.
         */
        lateinit var INSTANCE: APP
    }
}
