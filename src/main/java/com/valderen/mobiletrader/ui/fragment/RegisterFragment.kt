/*
 * Handles the first sign-up step: it collects an email, a password and its confirmation, a captcha
 * entry and an optional referral, checks them locally, then sends the registration request. A
 * captcha string fetched from the server under "userRegister" is kept in `code` and drawn as a
 * bitmap, and the typed entry must match it. On success the returned userId becomes
 * AppSession.clientId before the code-verification screen opens, because that screen's requests
 * need the id. Each field is validated when it loses focus and again, in order, by submit. A
 * server rejection fetches a fresh captcha.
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
import com.valderen.mobiletrader.ViewIds
import com.valderen.mobiletrader.core.AppSession
import com.valderen.mobiletrader.common.clearEditText
import com.valderen.mobiletrader.common.endsWithIgnoreCase
import com.valderen.mobiletrader.common.AppUiHelper.getCurrentFragment
import com.valderen.mobiletrader.common.getTextString
import com.valderen.mobiletrader.common.AppUiHelper.handleResponse
import com.valderen.mobiletrader.common.AppUiHelper.isFastClick
import com.valderen.mobiletrader.common.setOnClick
import com.valderen.mobiletrader.common.AppUiHelper.showLoadingDialog
import com.valderen.mobiletrader.common.AppUiHelper.showLongToast
import com.valderen.mobiletrader.common.AppUiHelper.showShortToast
import com.valderen.mobiletrader.common.AppUiHelper.showToast
import com.valderen.mobiletrader.common.AppUiHelper.getText as text
import com.valderen.mobiletrader.event.LoginEvent
import com.valderen.mobiletrader.network.result.MexCallBack
import com.valderen.mobiletrader.network.result.RegisterResult
import com.valderen.mobiletrader.network.result.Response
import com.valderen.mobiletrader.network.result.VCodeResult
import com.valderen.mobiletrader.ui.base.BaseFragment
import com.valderen.mobiletrader.ui.widget.MexInputEditView
import com.valderen.mobiletrader.util.AppUtils
import com.valderen.mobiletrader.util.CodeUtil
import com.valderen.mobiletrader.util.FragmentNavigator
import com.valderen.mobiletrader.util.Prefs

class RegisterFragment: BaseFragment(), View.OnClickListener {

    // 服务器返回的图形验证码
    var code: String? = ""

    override fun isTranslucentNav(): Boolean {
        return true
    }

    override fun createView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_register, container, false)
    }

    /**
     * All six clickable views use this one listener. isFastClick is keyed on the class name, so
     * one throttle covers taps on every button. The tapped view is matched against the cached
     * views.
     */
    override fun onClick(v: View?) {
        val tag = javaClass.simpleName
        if (isFastClick(tag)) return
        if (v == null) return
        if (v == findViewCached(ViewIds.reg_back)) {
            // 返回
            requestPage()
        } else if (v == findViewCached(ViewIds.reg_terms)) {
            // 用户协议
            FragmentNavigator.showWebView("https://exchange.example/en/terms.html", R.string.terms.text())
        } else if (v == findViewCached(ViewIds.reg_terms_check)) {
            // 勾选
            v.isSelected = !v.isSelected
        } else if (v == findViewCached(ViewIds.reg_sign_in)) {
            // 跳转登录
           FragmentNavigator.showLogin()
        } else if (v == findViewCached(ViewIds.reg_register)) {
            // 点击注册
            submit()
        } else if (v == findViewCached(ViewIds.reg_refresh)){
            // 验证码刷新
            requestCode()
        }
    }

    override fun onEvent(msg: Any?) {
        if (msg is LoginEvent) {
            loadWhenVisible()
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        applyTopMargin(findViewCached(ViewIds.reg_back) as ImageView)
        (findViewCached(ViewIds.reg_back) as ImageView).setOnClick(this)
        (findViewCached(ViewIds.reg_terms) as TextView).setOnClick(this)
        (findViewCached(ViewIds.reg_terms_check) as TextView).setOnClick(this)
        (findViewCached(ViewIds.reg_sign_in) as TextView).setOnClick(this)
        (findViewCached(ViewIds.reg_register) as TextView).setOnClick(this)
        (findViewCached(ViewIds.reg_refresh) as ImageView).setOnClick(this)


        // 邮箱框焦点逻辑
        (findViewCached(ViewIds.reg_email) as MexInputEditView).setInputFocusListener { _, hasFocus ->
            if (!hasFocus) validateEmail()
            else (findViewCached(ViewIds.reg_email) as MexInputEditView).showError(false)
            (findViewCached(ViewIds.reg_email) as MexInputEditView).updateClearVisibility()
        }

        // 密码框焦点逻辑
        (findViewCached(ViewIds.reg_pwd) as MexInputEditView).setInputFocusListener { _, hasFocus ->
            if (!hasFocus) {
                // Gaining focus hides the error and shows the hint; losing focus runs the strength
                // check.
                validatePassword()
            } else {
                (findViewCached(ViewIds.reg_pwd) as MexInputEditView).showError(false)
                (findViewCached(ViewIds.reg_pwd) as MexInputEditView).showHint(true, false)
            }
            (findViewCached(ViewIds.reg_pwd) as MexInputEditView).updateClearVisibility()
        }

        // 确认密码框焦点逻辑
        (findViewCached(ViewIds.reg_pwd_confirm) as MexInputEditView).setInputFocusListener { _, hasFocus ->
            if (!hasFocus) validateConfirmPassword()
            else (findViewCached(ViewIds.reg_pwd_confirm) as MexInputEditView).showError(false)
            (findViewCached(ViewIds.reg_pwd_confirm) as MexInputEditView).updateClearVisibility()
        }





        // 验证码输入回调
        (findViewCached(ViewIds.reg_code) as EditText).setOnEditorActionListener { _, actionId, _ ->
            if ((actionId == EditorInfo.IME_ACTION_GO) && getCurrentFragment() == this) (findViewCached(ViewIds.reg_register) as TextView).performClick()
            // Every editor action is reported as handled, but only GO, while this fragment is the
            // current one, triggers the register button.
            true
        }

        // A captcha is fetched once when the view is created. Later fetches come from the refresh
        // button, a missing captcha in submit, or a rejected registration.
        requestCode()
    }

    /**
     * 获取验证码
     */
    private fun requestCode() {
        // 显示进度条
        showLoadingDialog()
        // 禁用刷新点击
        (findViewCached(ViewIds.reg_refresh) as ImageView).isEnabled = false
        // 设置图形验证码
        VCodeResult.getResponse("userRegister", object : MexCallBack {
            // The nullable cast allows findViewCached to return null by the time the callback
            // runs. The refresh button is re-enabled on both paths so the user can retry.
            override fun onFailure(e: Exception) {
                // 启用刷新点击
                (findViewCached(ViewIds.reg_refresh) as ImageView?)?.isEnabled = true
                showShortToast(R.string.try_again_later)
            }

            override fun onResponse(result: Response) {
                // 启用刷新点击
                (findViewCached(ViewIds.reg_refresh) as ImageView?)?.isEnabled = true

                // 检查响应
                if (!handleResponse(result, !isPageActive())) {
                    return
                }

                // 检查类型
                val processed = result as? VCodeResult ?: return
                // The captcha text goes through CodeUtil.normalize and may end up null if the
                // response has no data.
                code = CodeUtil.normalize(processed.data?.code)
                // The length check mirrors submit, which accepts only four-character entries.
                if (AppSession.isTestMode() && !(code?.length == 4)) {
                    showToast("verify code wrong")
                }
                // showCaptcha also clears any previously typed entry.
                code?.let { showCaptcha(it) }
            }
        })
    }

    /**
     * 验证Email
     * @return 返回 true 则表示Email校验成功
     */
    private fun validateEmail(): Boolean {
        val edit = findViewCached(ViewIds.reg_email) as MexInputEditView
        // All spaces are removed and written back to the field. The saved preference and the
        // request therefore use the stripped email.
        edit.setText(edit.text.replace(" ", ""))
        val isValid = AppSession.isValidEmail(edit.text)
        edit.showError(true, isValid)
        return isValid
    }

    /**
     * 验证密码
     * @return 返回 true 则表示密码校验成功
     */
    private fun validatePassword(): Boolean {
        val isValidLength = AppSession.isValidStrongPassword((findViewCached(ViewIds.reg_pwd) as MexInputEditView).text)
        (findViewCached(ViewIds.reg_pwd) as MexInputEditView).showError(true, isValidLength)
        return isValidLength
    }

    /**
     * 验证输入密码
     *
     * @return 返回 true 则表示二次密码校验成功
     */
    private fun validateConfirmPassword(): Boolean {
        val edit = findViewCached(ViewIds.reg_pwd) as MexInputEditView
        // An empty password skips the comparison and leaves the confirmation field's error state
        // unchanged. In submit, validatePassword runs before this method.
        if (edit.text.length == 0) {
            return true
        }
        // Re-validating here also refreshes the password field's error display. The mismatch error
        // appears only when the main password already passes.
        if (!validatePassword()) {
            return false
        }
        // The comparison is exact and case-sensitive.
        val isEquals = (findViewCached(ViewIds.reg_pwd_confirm) as MexInputEditView).text == edit.text
        (findViewCached(ViewIds.reg_pwd_confirm) as MexInputEditView).showError(true, isEquals)
        return isEquals
    }

    /**
     * 注册信息校验
     */
    private fun submit() {
        // The checks run in this order: email, password, confirmation, captcha, terms. The first
        // failure stops submission, so only one problem is reported per tap.
        val isValidEmail = validateEmail()
        if (!isValidEmail) {
            return
        }
        // The email is saved under "key_email2" as soon as it is valid, even if later checks fail
        // or no request is sent.
        Prefs.putString2("key_email2", (findViewCached(ViewIds.reg_email) as MexInputEditView).text)

        val isValidPassword = validatePassword()
        if (!isValidPassword) {
            return
        }
        val isValidConfirmPassword = validateConfirmPassword()
        if (!isValidConfirmPassword) {
            return
        }
        // An empty entry gets its own message before the stricter captcha comparison.
        if ((findViewCached(ViewIds.reg_code) as EditText).text.length == 0) {
            showLongToast(R.string.enter_verify_code.text())
            return
        }
        // The entry is rejected when no captcha is held, when the entry is not exactly four
        // characters, or when it does not end with the captcha ignoring case. With captcha "aB3x",
        // typing "AB3X" passes, while "aB3" fails the length check.
        if (code.isNullOrEmpty() || (findViewCached(ViewIds.reg_code) as EditText).length() != 4
            || !getTextString(findViewCached(ViewIds.reg_code) as EditText).endsWithIgnoreCase(
               code ?: ""
            )
        ) {
            // Only a missing captcha causes a new fetch. The typed entry is cleared in either
            // case.
            if (code.isNullOrEmpty()) {
                requestCode()
            }
            showLongToast(R.string.code_not_valid.text())
            clearEditText(findViewCached(ViewIds.reg_code) as EditText)
            return
        }
        // The terms checkbox state is the view's selected flag, which onClick toggles.
        if (!(findViewCached(ViewIds.reg_terms_check) as TextView).isSelected) {
            showShortToast(R.string.accept_terms)
            return
        }
        sendRegister()
    }

    /**
     * 注册接口调用
     */
    private fun sendRegister() {
        // 显示进度条
        showLoadingDialog()
        // The values are read at send time; the email was already space-stripped by validateEmail
        // during submit.
        val email: String = (findViewCached(ViewIds.reg_email) as MexInputEditView).text
        val pwd: String = (findViewCached(ViewIds.reg_pwd) as MexInputEditView).text
        val referral = getTextString(findViewCached(ViewIds.reg_referral) as EditText)
        val vcode = (getTextString(findViewCached(ViewIds.reg_code) as EditText))
        RegisterResult.getResponse(email, pwd, referral, vcode, object : MexCallBack {
            override fun onResponse(result: Response) {
                // When the server rejects the request, a new captcha is fetched, and showCaptcha
                // clears the used entry.
                if (!handleResponse(result, !isPageActive())) {
                    requestCode()
                    return
                }
                val processed = result as? RegisterResult ?: return

                // Without a userId the flow stops without navigating. Otherwise the id becomes the
                // client id that RegisterCodeFragment sends with both of its requests.
                processed.data?.userId?.let { AppSession.clientId = it }?: return
                FragmentNavigator.showRegisterCode()
            }

            // A transport failure only shows a toast; unlike a rejection, it keeps the current
            // captcha.
            override fun onFailure(e: Exception) {
                showShortToast(R.string.try_again_later)
            }
        })
    }

    /**
     * 展示 Captcha
     */
    private fun showCaptcha(input: String) {
        // The image is generated locally from the captcha string. Clearing the entry stops an old
        // typed value from being checked against the new captcha.
        val bitmap = AppUtils.createCaptchaBitmap(input)
        (findViewCached(ViewIds.reg_captcha) as ImageView).setImageBitmap(bitmap)
        clearEditText(findViewCached(ViewIds.reg_code) as EditText)
    }
}
