/*
 * Shows the settings screen: rows for verification, security, language, about and logout, plus a
 * version label and a verified marker. onViewCreated wires the rows, shows the logout row only for
 * a logged-in session, writes the version and then asks the server for the user's verified flag.
 * That answer drives showVerifyState, which toggles the marker and enables or disables the verify
 * row. Logout runs only through a confirmation dialog, and any OperationResult event redraws the
 * version label.
 */
package com.valderen.mobiletrader.ui.fragment

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.valderen.mobiletrader.R
import com.valderen.mobiletrader.ViewIds
import com.valderen.mobiletrader.request.LogOutRequest
import com.valderen.mobiletrader.core.AppSession
import com.valderen.mobiletrader.common.AppUiHelper
import com.valderen.mobiletrader.common.clearDrawables
import com.valderen.mobiletrader.common.hide
import com.valderen.mobiletrader.common.setOnClick
import com.valderen.mobiletrader.common.setRightDrawable
import com.valderen.mobiletrader.common.show
import com.valderen.mobiletrader.event.OperationResult
import com.valderen.mobiletrader.interfaces.OnAlertDialogBtnClickListener
import com.valderen.mobiletrader.network.result.MexCallBack
import com.valderen.mobiletrader.network.result.Response
import com.valderen.mobiletrader.network.result.UserCenterResult
import com.valderen.mobiletrader.ui.base.BackNavFragment
import com.valderen.mobiletrader.ui.widget.AlertDialogView
import com.valderen.mobiletrader.util.FragmentNavigator

class AccSubSettingsFragment : BackNavFragment(), View.OnClickListener {

    /**
     * Last verified flag from the user-center response; it stays false until a handled response
     * says otherwise.
     */
    private var verified = false

    override fun createContentView(): View {
        return View.inflate(mainActivity, R.layout.fragment_sub_settings, null)
    }

    override fun onClick(view: View?) {
        val tag = AccSubSettingsFragment::class.java.simpleName
        if (AppUiHelper.isIgnoredFragment(tag)) return

        if (view == requireView().findViewById<TextView>(ViewIds.settingsVerify)) {
            FragmentNavigator.showVerifyProgress()
        } else if (view == requireView().findViewById<TextView>(ViewIds.settingsSecurity)) {
            FragmentNavigator.showSecurity()
        } else if (view == requireView().findViewById<TextView>(ViewIds.settingsLanguage)) {
            FragmentNavigator.showLanguage()
        } else if (view == requireView().findViewById<TextView>(ViewIds.settingsAbout)) {
            FragmentNavigator.showAbout()
        } else if (view == requireView().findViewById<TextView>(ViewIds.settingsLogout)) {
            // Logout waits for the dialog's right button; the left button's handler is empty.
            val alertDialog = AlertDialogView()
            alertDialog.setContent(AppUiHelper.getText(R.string.alert_log_out))
            alertDialog.show()
            alertDialog.setListener(object: OnAlertDialogBtnClickListener {
                override fun onRightClick() {
                    performLogout()
                }

                override fun onLeftClick() {
                }
            })
        }
    }

    /**
     * Only OperationResult events are handled, and they only refresh the version text; every other
     * event is ignored.
     */
    override fun onEvent(event: Any?) {
        if (event is OperationResult) {
            showVersionInfo()
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setTitle(AppUiHelper.getText(R.string.setting))
        setTopMargin(20)
        adjustNavMargins()

        requireView().findViewById<TextView>(ViewIds.settingsVerify).setOnClick(this)
        requireView().findViewById<TextView>(ViewIds.settingsSecurity).setOnClick(this)
        requireView().findViewById<TextView>(ViewIds.settingsLanguage).setOnClick(this)
        requireView().findViewById<TextView>(ViewIds.settingsAbout).setOnClick(this)
        requireView().findViewById<TextView>(ViewIds.settingsLogout).setOnClick(this)
        // Visibility is decided once here, so logging in or out while this page stays open does
        // not change this row.
        requireView().findViewById<TextView>(ViewIds.settingsLogout).setVisibility(if (AppSession.isLoggedIn) View.VISIBLE else View.GONE)

        showVersionInfo()
        // The version text is set before the user-center request, so it shows even when that
        // request fails or the user is logged out.
        loadUserCenter()
    }

    private fun loadUserCenter() {
        // A logged-out session gets the unverified look at once, and no request is sent.
        if (!AppSession.isLoggedIn) {
            showVerifyState(false)
            return
        }
        UserCenterResult.getResponse(object : MexCallBack {
            override fun onResponse(response: Response) {
                // When AppUiHelper.handleResponse returns false, the response is dropped and the
                // verify row keeps its current state.
                if (!AppUiHelper.handleResponse(response, hostActivity())) return

                if (response is UserCenterResult) {
                    // A missing data object counts as not verified: a response with null data sets
                    // verified to false, shows the arrow again and re-enables the row.
                    verified = response.data?.verified ?: false
                    showVerifyState(verified)
                }
            }

            override fun onFailure(e: Exception) {
            }
        })
    }

    /**
     * The logout request goes first, with the user's token and a null callback; then the session is
     * cleared, the toast shown, the page requested and tab 0 selected.
     */
    private fun performLogout() {
        LogOutRequest().send(null)
        AppSession.logout(OperationResult())
        AppUiHelper.showShortToast(R.string.you_have_logout)
        requestPage()
        mainActivity.selectTab(0)
    }

    private fun showVerifyState(verified: Boolean) {
        // When verified, the marker is shown, the arrow removed and the verify row disabled so it
        // stops taking taps; the unverified branch undoes all three.
        if (verified) {
            requireView().findViewById<TextView>(ViewIds.settingsVerified).show()
            requireView().findViewById<TextView>(ViewIds.settingsVerify).clearDrawables()
            requireView().findViewById<TextView>(ViewIds.settingsVerify).setEnabled(false)
        } else {
            requireView().findViewById<TextView>(ViewIds.settingsVerified).hide()
            requireView().findViewById<TextView>(ViewIds.settingsVerify).setRightDrawable(R.drawable.icon_anchor_right)
            requireView().findViewById<TextView>(ViewIds.settingsVerify).setEnabled(true)
        }
    }

    // In test mode the build number and environment are appended to the version
    @SuppressLint("SetTextI18n")
    private fun showVersionInfo() {
        requireView().findViewById<TextView>(ViewIds.settingsVersion).text = "v3.0.4"
        val session = AppSession
        // The environment name is picked in a fixed order: Test, then Pre, Demo, Expe, else
        // Online. For example, with isTestEnv false and isPreEnv true, the label reads v3.0.4, the
        // bracketed build number, a line break and Pre.
        if (session.isTestMode) {
            requireView().findViewById<TextView>(ViewIds.settingsVersion)
                .append("(2022012011)\n" + (if (session.isTestEnv) "Test" else
                    if (session.isPreEnv) "Pre" else
                        if (session.isDemoEnv) "Demo" else
                            if (session.isExpeEnv) "Expe" else "Online"))
        }
    }
}
