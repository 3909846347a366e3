/*
 * Applies the app's text scale and session language to the activity's Resources, and sets up the
 * system bar colours and visibility flags when the activity is created. The Resources object is
 * built once from the superclass with the current text scale. Later getResources calls reapply
 * text scale and locale only after a configuration change or when AppUtils reports a language
 * change, then clear both flags so each change is applied once. onCreate builds uiVisibilityFlags,
 * which pages read through uiFlags and combine with their own bar flags.
 */
package com.valderen.mobiletrader.ui.base

import android.content.res.Configuration
import android.content.res.Resources
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.view.View
import android.view.WindowManager
import androidx.fragment.app.FragmentActivity
import com.valderen.mobiletrader.core.AppSession
import com.valderen.mobiletrader.common.AppLogger
import com.valderen.mobiletrader.common.AppUiHelper
import com.valderen.mobiletrader.util.AppUtils

open class BaseActivity : FragmentActivity() {

    /**
     * super.getResources() here reaches FragmentActivity's version, so computing this lazy value
     * does not recurse into the override below; the text scale is applied once at first access.
     */
    private val resourcesLazy: Resources by lazy {
        super.getResources().apply {
            configuration?.fontScale = AppUiHelper.getTextScale()
            updateConfiguration(configuration, displayMetrics)
        }
    }
    /**
     * Read once from resourcesLazy and reused, so each locale update edits and reapplies this one
     * Configuration instead of fetching a new one.
     */
    private val configurationLazy: Configuration by lazy { resourcesLazy.configuration }
    private var uiVisibilityFlags = 0
    private var localeChanged = false

    /**
     * If a configuration change or a language switch is pending, the method writes the current
     * text scale and the session locale into configurationLazy and pushes them into resourcesLazy.
     * It clears both flags first, so the next call only returns the cached object. With no change
     * pending, the cached Resources is returned untouched.
     */
    override fun getResources(): Resources {
        return if (localeChanged || AppUtils.instance.isLanguageChanged()) {
            configurationLazy.fontScale = AppUiHelper.getTextScale()
            configurationLazy.setLocale(AppUtils.instance.parseLocale(AppSession.instance.language))
            localeChanged = false
            AppUtils.instance.setLanguageChanged(false)
            AppLogger.logError("Andke", "BaseActivity, onConfigurationChanged or language changed, getResources -> setLocale: ${AppSession.instance.language}")
            resourcesLazy.apply {
                updateConfiguration(configurationLazy, displayMetrics)
            }
            resourcesLazy
        } else resourcesLazy
    }

    val uiFlags: Int
        get() = uiVisibilityFlags

    /**
     * Only marks the change; the locale and text scale are reapplied lazily on the next
     * getResources call.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        localeChanged = true
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // initColor
        window.apply {
            addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            navigationBarColor = Color.WHITE
            statusBarColor = Color.TRANSPARENT
        }

        // On N and later the DecorView's semi-transparent status bar colour is cleared through
        // reflection, so the transparent status bar colour set above shows as set.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            try {
                // Clear the semi-transparent status bar tint of the DecorView via reflection
                val cls = Class.forName("com.android.internal.policy.DecorView")
                val field = cls.getDeclaredField("mSemiTransparentStatusBarColor")
                field.isAccessible = true
                field.setInt(window.decorView, Color.TRANSPARENT)
            } catch (e: Exception) {
                window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
                // This assigns rather than ORs, and it runs only when the reflection fails: the
                // translucent flag is dropped and content is laid out under the status bar
                // instead.
                uiVisibilityFlags = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or
                        View.SYSTEM_UI_FLAG_LAYOUT_STABLE
            }
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Dark navigation buttons, to stay visible on the white navigation bar set above.
            uiVisibilityFlags = uiVisibilityFlags or View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            window.attributes = window.attributes.apply { layoutInDisplayCutoutMode = 1 }
        }
        // Applied once here. For example, on API 28 with the reflection succeeding, this is only
        // SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR; on API 24 to 25 with it succeeding, it is 0.
        window.decorView.systemUiVisibility = uiVisibilityFlags
    }

}
