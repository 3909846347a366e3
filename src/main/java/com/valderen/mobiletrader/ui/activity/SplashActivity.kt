package com.valderen.mobiletrader.ui.activity

import android.content.Intent
import android.os.Bundle
import com.valderen.mobiletrader.R
import com.valderen.mobiletrader.common.AppUiHelper
import com.valderen.mobiletrader.core.AppSession
import com.valderen.mobiletrader.core.DataLoader
import com.valderen.mobiletrader.network.result.MexCallBack
import com.valderen.mobiletrader.network.result.Response
import com.valderen.mobiletrader.ui.base.BaseActivity
import com.valderen.mobiletrader.util.AppUtils

/**
 * The launcher. While the splash view shows, it loads the user from Prefs and logs in as a guest
 * when there is no token, then starts the start-up data and the fingerprint guide, and opens
 * MainActivity (which runs the update check: its dialog needs that activity) with this intent's
 * data and extras (deep link, push message).
 */
class SplashActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_splash)
        // Dialogs and toasts show here until MainActivity exists.
        AppUiHelper.getApp().splash = this
        AppSession.loadUserFromPrefs()
        // A failed guest login also answers onResponse, so the app goes on without a token.
        DataLoader.ensureLoggedInUser(object : MexCallBack {
            override fun onFailure(e: Exception) = openMain()
            override fun onResponse(response: Response) = openMain()
        })
    }

    private fun openMain() {
        if (isFinishing) return
        DataLoader.loadInitialData()
        AppUtils.checkFingerprintGuide()
        // MainActivity finishes at once while the app counts as killed.
        AppUiHelper.getApp().killed = false
        val launch = intent
        startActivity(Intent(this, MainActivity::class.java).apply {
            data = launch.data
            launch.extras?.let { putExtras(it) }
        })
        AppUiHelper.getApp().splash = null
        finish()
    }

    override fun onDestroy() {
        if (AppUiHelper.getApp().splash == this) AppUiHelper.getApp().splash = null
        super.onDestroy()
    }
}
