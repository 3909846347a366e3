/*
 * Tells foreground from background for the whole app by counting activities that are started and
 * not yet stopped. install registers one instance per process. A count rising from 0 to 1 calls
 * onTaskSwitchToForeground, and a count falling back to 0 calls onTaskSwitchToBackground. Moving
 * between the app's own activities fires nothing, because the new activity starts before the old
 * one stops. On creation it also gives three listed library activities the app's text scale and
 * session locale. Only one listener is held at a time.
 */
package com.valderen.mobiletrader.util

import android.app.Activity
import android.app.Application
import android.os.Build
import android.os.Bundle
import android.view.View
import com.valderen.mobiletrader.core.AppSession
import com.valderen.mobiletrader.common.AppUiHelper
import com.yalantis.ucrop.UCropActivity
import zendesk.support.request.RequestActivity
import zendesk.support.requestlist.RequestListActivity

class LifecycleManager : Application.ActivityLifecycleCallbacks {

    interface OnTaskSwitchListener {

        fun onTaskSwitchToForeground()

        fun onTaskSwitchToBackground()

    }

    private var taskSwitchListener: OnTaskSwitchListener? = null

    /**
     * Replaces any earlier listener.
     */
    fun setTaskSwitchListener(listener: OnTaskSwitchListener) {
        this.taskSwitchListener = listener
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
        // updateConfiguration changes that activity's resources in place, using AppUiHelper's text
        // scale and the session language parsed by AppUtils.
        if (activity is RequestListActivity ||
            activity is RequestActivity ||
            activity is UCropActivity) {
            val resources = activity.resources
            val configuration = resources.configuration
            configuration.fontScale = AppUiHelper.getTextScale()
            configuration.setLocale(AppUtils.parseLocale(AppSession.language))
            resources.updateConfiguration(configuration, resources.displayMetrics)
        }

        // SYSTEM_UI_FLAG_LIGHT_STATUS_BAR needs API 23. The flag is assigned, not combined, so any
        // other systemUiVisibility flags are cleared.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (activity is UCropActivity) {
                // 使用浅色状态栏样式（深色图标）
                activity.window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
            }
        }
    }

    /**
     * Example: A starts (1, foreground fires), B starts (2), A stops (1), B stops (0, background
     * fires).
     */
    private var startedCount = 0

    override fun onActivityStarted(activity: Activity) {
        startedCount++

        if (startedCount == 1) {
            if (taskSwitchListener != null) {
                taskSwitchListener!!.onTaskSwitchToForeground()
            }
        }
    }

    override fun onActivityResumed(activity: Activity) {
    }

    override fun onActivityPaused(activity: Activity) {
    }

    override fun onActivityStopped(activity: Activity) {
        startedCount--

        if (startedCount == 0) {
            if (taskSwitchListener != null) {
                taskSwitchListener!!.onTaskSwitchToBackground()
            }
        }
    }

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {
    }

    override fun onActivityDestroyed(activity: Activity) {
    }


    companion object {

        private var instance: LifecycleManager? = null

        /**
         * Later calls return the first instance without registering again, even if given a
         * different Application.
         */
        fun install(application: Application): LifecycleManager {
            if (instance == null) {
                instance = LifecycleManager()
                application.registerActivityLifecycleCallbacks(instance)
            }
            return instance!!
        }
    }
}
