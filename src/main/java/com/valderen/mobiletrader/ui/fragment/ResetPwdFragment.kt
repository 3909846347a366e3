/*
 * Sets a new login password using the constructor's code. The user types it twice:
 * isValidStrongPassword checks the first field, and the second must match it exactly. Fields are
 * checked on focus loss and again on submit. The GO key on the confirm field clicks the confirm
 * button, so both routes share submit. A handled response from ResetPasswordRequest shows a toast,
 * opens the login screen through FragmentNavigator, and posts EmptyModelF and OperationResult. The
 * back button leaves through requestPage, and onEvent answers EmptyModelF with loadWhenVisible.
 */
package com.valderen.mobiletrader.ui.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.ImageView
import android.widget.TextView
import com.valderen.mobiletrader.R
import com.valderen.mobiletrader.ViewIds
import com.valderen.mobiletrader.common.AppUiHelper
import com.valderen.mobiletrader.core.AppSession
import com.valderen.mobiletrader.request.ResetPasswordRequest
import com.valderen.mobiletrader.event.EmptyModelF
import com.valderen.mobiletrader.event.OperationResult
import com.valderen.mobiletrader.network.result.MexCallBack
import com.valderen.mobiletrader.network.result.Response
import com.valderen.mobiletrader.ui.base.BaseFragment
import com.valderen.mobiletrader.ui.widget.MexInputEditView
import com.valderen.mobiletrader.util.FragmentNavigator
import com.valderen.mobiletrader.util.Prefs

/**
 * code is passed unchanged into ResetPasswordRequest and is not read anywhere else.
 */
class ResetPwdFragment(private val code: String) : BaseFragment() {
    override fun createView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View = inflater.inflate(R.layout.fragment_reset_pwd, container, false)

    override fun onEvent(event: Any?) {
        if (event is EmptyModelF) loadWhenVisible()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val back = requireView().findViewById<ImageView>(ViewIds.resetBack)
        applyTopMargin(back)
        back.setOnClickListener { requestPage() }
        requireView().findViewById<TextView>(ViewIds.resetConfirm).setOnClickListener { submit() }
        val pwd = requireView().findViewById<MexInputEditView>(ViewIds.resetPwd)
        val pwdConfirm = requireView().findViewById<MexInputEditView>(ViewIds.resetPwdConfirm)
        pwdConfirm.setImeOptions(EditorInfo.IME_ACTION_GO)
        // Losing focus runs checkPwd. Gaining focus clears the error and shows the hint. The clear
        // button's visibility is refreshed either way.
        pwd.setOnFocusChangeListener { _, hasFocus ->
            if (!hasFocus) checkPwd() else {
                pwd.clearError(false)
                pwd.setHintVisible(true, false)
            }
            pwd.updateClearVisibility()
        }
        pwdConfirm.setOnFocusChangeListener { _, hasFocus ->
            if (!hasFocus) checkPwdRepeat() else pwdConfirm.clearError(false)
            pwdConfirm.updateClearVisibility()
        }
        // True is returned for every editor action, so none falls through to default handling;
        // only GO triggers the confirm click.
        pwdConfirm.setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_GO) requireView().findViewById<TextView>(ViewIds.resetConfirm).performClick()
            true
        }
    }

    private fun checkPwd(): Boolean {
        val pwd = requireView().findViewById<MexInputEditView>(ViewIds.resetPwd)
        // Uses the strong-password rule rather than the isValidPassword rule used for fund
        // passwords.
        val isValid = AppSession.instance.isValidStrongPassword(pwd.text)
        pwd.showError(true, isValid)
        return isValid
    }

    /**
     * An empty first field returns true so the confirm field shows no mismatch early. submit calls
     * checkPwd first, so the empty value is still judged by isValidStrongPassword.
     */
    private fun checkPwdRepeat(): Boolean {
        val pwd = requireView().findViewById<MexInputEditView>(ViewIds.resetPwd)
        if (pwd.text.isEmpty()) return true
        // The first value is re-checked before comparing, so a mismatch is shown only against a
        // value that passes the rule.
        if (!checkPwd()) return false
        val pwdConfirm = requireView().findViewById<MexInputEditView>(ViewIds.resetPwdConfirm)
        // Exact string equality, so trailing spaces or a case difference count as a mismatch.
        val isValid = pwdConfirm.text == pwd.text
        pwdConfirm.showError(true, isValid)
        return isValid
    }

    /**
     * Both checks run even when the fields were checked on focus loss, because the user may tap
     * confirm while still in a field.
     */
    private fun submit() {
        if (!checkPwd()) return
        if (!checkPwdRepeat()) return
        AppUiHelper.showLoading()
        ResetPasswordRequest(code, requireView().findViewById<MexInputEditView>(ViewIds.resetPwd).text).send(object : MexCallBack {
            override fun onResponse(response: Response) {
                // When handleResponse returns false (its second argument is true if the page is
                // inactive), nothing after this line runs.
                if (!AppUiHelper.handleResponse(response, !isPageActive())) return
                if (AppSession.instance.isTestMode()) {
                    Prefs.putString2("key_pwd", requireView().findViewById<MexInputEditView>(ViewIds.resetPwd).text)
                }
                AppUiHelper.showShortToast(R.string.pwd_changed)
                // The login screen is opened before the two events are posted.
                FragmentNavigator.instance.showLogin()
                AppUiHelper.postEvent(EmptyModelF())
                AppUiHelper.postEvent(OperationResult())
            }

            // A failed request only shows a retry toast; the fields keep their values for another
            // attempt.
            override fun onFailure(e: Exception) {
                AppUiHelper.showShortToast(R.string.try_again_later)
            }
        })
    }
}
