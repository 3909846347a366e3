/*
 * Shows a blank view while it asks for one runtime permission, named by the "permission" extra,
 * then reports the result as a `PermissionGrant` event and finishes. Without that extra it shows a
 * toast and closes at once. The request is made in `onResume`; if the permission is already held,
 * it reports true without prompting.
 */
package com.valderen.mobiletrader.ui.activity

import android.content.pm.PackageManager
import android.os.Bundle
import android.view.View
import androidx.core.app.ActivityCompat
import com.valderen.mobiletrader.common.AppUiHelper
import com.valderen.mobiletrader.event.PermissionGrant
import com.valderen.mobiletrader.ui.base.BaseActivity
import com.valderen.mobiletrader.util.AppUtils

class PermissionActivity : BaseActivity() {
    private var permission: String? = null

    private val requestCode = 10001 // to identify permission callback

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        intent.extras?.getString("permission").apply {
            permission = this
            // Null and empty values are both rejected, so the later `permission!!` uses have a
            // name to work with.
            if (this.isNullOrEmpty()) {
                AppUiHelper.showToast("Please pass the permission")
                finish()
                return
            }
            setContentView(View(this@PermissionActivity))
        }
    }

    override fun onResume() {
        super.onResume()
        requestPermission()
    }

    private fun requestPermission() {
        if (AppUtils.instance.checkPermission(permission!!, false)) {
            finishWithResult(true)
        } else {
            ActivityCompat.requestPermissions(this, arrayOf(permission), requestCode)
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        // Only a callback for this request code whose first permission is the one asked for is
        // handled; others are ignored.
        if (requestCode == this.requestCode && permission == permissions.firstOrNull()) {
            // An empty result array, which the system gives when the request is cancelled, makes
            // `firstOrNull` null, so it reports false.
            finishWithResult(grantResults.firstOrNull() == PackageManager.PERMISSION_GRANTED)
        }
    }

    private fun finishWithResult(value: Boolean) {
        AppUiHelper.postEvent(PermissionGrant(permission!!, value))
        finish() // close self
    }
}
