/*
 * Shows the login screen. It fetches a captcha text from the server, draws it as an image, and
 * checks the user's input against it on the device before sending the credentials. loadVerifyCode
 * stores the fetched text in verifyCode, and submitLogin reads it, so submitLogin can only pass
 * after a successful fetch. On success, the user data is handed to AppSession.saveLogin. In test
 * mode, the stored password and the captcha text are filled in automatically.
 */
package com.valderen.mobiletrader.ui.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

import com.valderen.mobiletrader.R
import com.valderen.mobiletrader.request.LoginRequest
import com.valderen.mobiletrader.core.AppSession
import com.valderen.mobiletrader.common.clearEditText
import com.valderen.mobiletrader.common.endsWithIgnoreCase
import com.valderen.mobiletrader.common.AppUiHelper.getCurrentFragment
import com.valderen.mobiletrader.common.getTextString
import com.valderen.mobiletrader.common.AppUiHelper.handleResponse
import com.valderen.mobiletrader.common.AppUiHelper.hideKeyboard
import com.valderen.mobiletrader.common.AppUiHelper.isThrottled
import com.valderen.mobiletrader.common.AppUiHelper.getText as resString
import com.valderen.mobiletrader.common.setOnClick
import com.valderen.mobiletrader.common.AppUiHelper.showLoadingDialog
import com.valderen.mobiletrader.common.AppUiHelper.showLongToast
import com.valderen.mobiletrader.common.AppUiHelper.showShortToast
import com.valderen.mobiletrader.common.AppUiHelper.showToast
import com.valderen.mobiletrader.event.EmptyModelR
import com.valderen.mobiletrader.network.result.MexCallBack
import com.valderen.mobiletrader.network.result.Response
import com.valderen.mobiletrader.network.result.UserInfoResult
import com.valderen.mobiletrader.network.result.VCodeResult
import com.valderen.mobiletrader.ui.base.BaseFragment
import com.valderen.mobiletrader.ui.widget.MexInputEditView
import com.valderen.mobiletrader.util.AppUtils
import com.valderen.mobiletrader.util.CodeUtil
import com.valderen.mobiletrader.util.FragmentNavigator
import com.valderen.mobiletrader.util.Prefs

class LoginFragment : BaseFragment(), View.OnClickListener {

    /**
     * Captcha text after CodeUtil.normalize; null or empty means no usable captcha is loaded, and
     * submitLogin then refetches instead of logging in.
     */
    var verifyCode: String? = ""
    /**
     * Returned by isTranslucentNav; nothing in this class changes it, so it stays true.
     */
    private var navVisible = true

    override fun createView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.fragment_login, container, false)
    }

    override fun isTranslucentNav(): Boolean {
        return navVisible
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val ivBack = requireView().findViewById<ImageView>(R.id.login_back)
        applyTopMargin(ivBack)
        ivBack.setOnClick(this)
        requireView().findViewById<TextView>(R.id.login_sign_up).setOnClick(this)
        requireView().findViewById<TextView>(R.id.login_forgot).setOnClick(this)
        requireView().findViewById<TextView>(R.id.login_go).setOnClick(this)
        requireView().findViewById<ImageView>(R.id.login_refresh).setOnClick(this)

        // 填充输入框
        val etEmail = requireView().findViewById<MexInputEditView>(R.id.login_email)
        val etPwd = requireView().findViewById<MexInputEditView>(R.id.login_pwd)
        val etCode = requireView().findViewById<EditText>(R.id.login_code)

        // Prefilled from "key_email2", which submitLogin writes as soon as the email passes
        // validation, even when the login itself later fails.
        etEmail.setText(Prefs.getString2("key_email2") ?: "")
        // "key_pwd" is written only by performLogin in test mode after a successful login, so
        // outside test mode the password field starts empty.
        if (AppSession.isTestMode) {
            etPwd.setText(Prefs.getString2("key_pwd") ?: "")
        }

        etEmail.setInputFocusChangeListener { _, _ -> etEmail.updateClearVisibility() }
        etPwd.setInputFocusChangeListener { _, _ -> etPwd.updateClearVisibility() }
        // 键盘“前往”键等同于点击登录按钮
        etCode.setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_GO) {
                // The click is forwarded only while this fragment is on top, so the GO key does
                // not log in from behind another page; the listener returns true for every action,
                // consuming them all.
                if (getCurrentFragment() === this@LoginFragment) {
                    requireView().findViewById<TextView>(R.id.login_go).performClick()
                }
            }
            true
        }
        // A new captcha is fetched each time the view is created, so verifyCode never carries over
        // from an earlier view.
        loadVerifyCode()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onClick(v: View?) {
        // One throttle key is shared by all buttons with a 1500 ms window, so any second tap on
        // any of them within that time is ignored.
        if (isThrottled(this.javaClass.simpleName, 1500)) {
            return
        }
        // Buttons are matched by identity against views looked up again on each click.
        if (v === requireView().findViewById<ImageView>(R.id.login_back)) {
            requestPage()
        } else if (v === requireView().findViewById<TextView>(R.id.login_sign_up)) {
            FragmentNavigator.showRegister()
        } else if (v === requireView().findViewById<TextView>(R.id.login_forgot)) {
            FragmentNavigator.showForgotPwd()
        } else if (v === requireView().findViewById<ImageView>(R.id.login_refresh)) {
            loadVerifyCode()
        } else if (v === requireView().findViewById<TextView>(R.id.login_go)) {
            submitLogin()
        }
    }

    private fun loadVerifyCode() {
        showLoadingDialog()
        // The refresh button stays disabled until the request answers either way, so taps cannot
        // start overlapping fetches.
        view?.findViewById<ImageView>(R.id.login_refresh)?.isEnabled = false
        VCodeResult.getResponse("login", object : MexCallBack {
            override fun onFailure(e: Exception) {
                view?.findViewById<ImageView>(R.id.login_refresh)?.isEnabled = true
            }

            override fun onResponse(response: Response) {
                view?.findViewById<ImageView>(R.id.login_refresh)?.isEnabled = true
                // When handleResponse rejects the response, verifyCode and the image keep their
                // previous values.
                if (!handleResponse(response, hostActivity())) {
                    return
                }

                if (response !is VCodeResult) return
                val vCodeInfo = response.data

                verifyCode = CodeUtil.normalize(vCodeInfo?.code)
                // In test mode, a code that is not exactly 4 characters is reported, because
                // submitLogin only accepts 4-character input.
                if (AppSession.isTestMode && (verifyCode == null || verifyCode?.length != 4)) {
                    showLongToast("verify code wrong")
                }

                // A null code leaves the image and the input as they were.
                verifyCode?.let {
                    showVerifyCode(it)
                }
            }
        })
    }

    private fun submitLogin() {
        val etEmail = requireView().findViewById<MexInputEditView>(R.id.login_email)
        // Spaces are removed and written back into the field, so validation, the saved email and
        // the request all use the stripped text.
        etEmail.setText(etEmail.getInputText().replace(" ", ""))
        val appSession = AppSession
        if (!appSession.isValidEmail(etEmail.getInputText())) {
            showToast(resString(R.string.email_not_valid))
            return
        }

        Prefs.putString2("key_email2", etEmail.getInputText())

        val etPwd = requireView().findViewById<MexInputEditView>(R.id.login_pwd)
        if (!appSession.isValidStrongPassword(etPwd.getInputText())) {
            showToast(resString(R.string.pwd_not_valid))
            return
        }

        val etCode = requireView().findViewById<EditText>(R.id.login_code)
        if (etCode.text.isEmpty()) {
            showToast(resString(R.string.enter_verify_code))
            return
        }
        // The input must be exactly 4 characters and end with verifyCode, ignoring case; for a
        // 4-character code this means equality, e.g. code "aB3x" accepts "AB3X" but rejects "AB3".
        if (!verifyCode.isNullOrEmpty() && etCode.length() == 4 && getTextString(etCode).endsWithIgnoreCase(verifyCode ?: "")) {
            hideKeyboard()
            performLogin()
        } else {
            // A wrong entry keeps the current captcha; only a missing one is fetched again.
            if (verifyCode.isNullOrEmpty()) {
                loadVerifyCode()
            }
            showToast(resString(R.string.code_not_valid))
            requireView().findViewById<EditText>(R.id.login_code).clearEditText()
        }
    }

    private fun performLogin() {
        showLoadingDialog(false)
        val email = requireView().findViewById<MexInputEditView>(R.id.login_email).getInputText()
        val pwd = requireView().findViewById<MexInputEditView>(R.id.login_pwd).getInputText()
        val code = getTextString(requireView().findViewById<EditText>(R.id.login_code))
        LoginRequest(email, pwd,code)
            .send(object : MexCallBack {
                override fun onFailure(e: Exception) {
                    // A failed or rejected login fetches a fresh captcha, and showVerifyCode then
                    // clears the code field.
                    loadVerifyCode()
                }

                override fun onResponse(response: Response) {
                    if (!handleResponse(response, hostActivity())) {
                        loadVerifyCode()
                        return
                    }
                    if (response !is UserInfoResult) return
                    val userData = response.data
                    // When the response carries no user data, nothing is saved and no success
                    // toast is shown.
                    userData?.let {
                        // Stored under "key_email" from the server's data, a different key from
                        // the "key_email2" input that prefills the field.
                        Prefs.putString2("key_email", it.email ?: "")
                        val appSession = AppSession
                        appSession.saveLogin(it)
                        if (appSession.isTestMode) {
                            Prefs.putString2(
                                "key_pwd",
                                requireView().findViewById<MexInputEditView>(R.id.login_pwd).getInputText()
                            )
                        }
                        showShortToast(R.string.login_succ)
                    }
                }
            })
    }

    /**
     * The captcha image is drawn on the device from the text, by AppUtils.createCaptchaBitmap.
     */
    private fun showVerifyCode(code: String) {
        requireView().findViewById<ImageView>(R.id.login_code_image)
            .setImageBitmap(AppUtils.createCaptchaBitmap(code))

        val etCode = requireView().findViewById<EditText>(R.id.login_code)
        // 清空输入框内容
        etCode.clearEditText()
        // 填充验证码
        if (AppSession.isTestMode) {
            etCode.setText(code)
        }
    }

    /**
     * An EmptyModelR event reloads through loadWhenVisible; other event types are ignored.
     */
    override fun onEvent(event: Any?) {
        if (event is EmptyModelR) {
            loadWhenVisible()
        }
    }
}
