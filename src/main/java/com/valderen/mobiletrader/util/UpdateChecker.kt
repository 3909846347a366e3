/*
 * Asks for update info through CheckUpdateResult. When the reported version code is above the
 * built-in one, it sets AppSession.isReady and shows UpdateDialog, but only if the main screen
 * exists and the app is in the foreground. Otherwise it shows a "no new version" toast when the
 * caller asks for one. Request failures are ignored.
 */
package com.valderen.mobiletrader.util

import com.valderen.mobiletrader.R
import com.valderen.mobiletrader.core.AppSession
import com.valderen.mobiletrader.common.AppUiHelper
import com.valderen.mobiletrader.network.result.CheckUpdateResult
import com.valderen.mobiletrader.network.result.MexCallBack
import com.valderen.mobiletrader.network.result.Response
import com.valderen.mobiletrader.ui.widget.UpdateDialog

class UpdateChecker {

  fun checkUpdate(showNoNewVersionToast: Boolean = false, forceRefresh: Boolean = false) {
    CheckUpdateResult.getResponse(forceRefresh, object : MexCallBack {

      override fun onResponse(response: Response) {
        // When handleResponse rejects the response, nothing more happens, not even the toast.
        if (!AppUiHelper.handleResponse(response)) {
          return
        }

        // A response of another type, or one with no data, also ends silently without the toast.
        var checkUpdateResult = response as? CheckUpdateResult ?: return
        val updateData = checkUpdateResult.data ?: return
        // 2022012011 is this build's version code
        if (updateData.versionCode > 2022012011) {

          // Set whenever a newer version exists, even if the dialog is then not shown.
          AppSession.isReady = true

          if (AppUiHelper.getApp().hasMain()
              && !AppUiHelper.isAppInBackground()
          ) {
            UpdateDialog(updateData = updateData).show()
          }
        } else if (showNoNewVersionToast) {
          AppUiHelper.showShortToast(R.string.no_new_version)
        }
      }

      // Failures show nothing, even when showNoNewVersionToast is true.
      override fun onFailure(e: Exception) {

      }
    })
  }
}
