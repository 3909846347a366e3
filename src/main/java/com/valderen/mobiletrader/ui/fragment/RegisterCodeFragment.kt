/*
 * Drives the second sign-up step, where the user enters the code that verifies the account whose
 * id an earlier step stored in AppSession.clientId. A self-reposting Runnable runs a resend
 * countdown on the resend label. The countdown starts when the view is created and again after
 * each successful resend, and it is removed in onDestroy. When the code view reports a complete
 * entry, verifyCode runs. On success it logs a Branch registration event, opens the login screen
 * and posts RegisterSuccessEvent. Neither request is sent when clientId is null; a network-error
 * toast is shown instead.
 */
package com.valderen.mobiletrader.ui.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.valderen.mobiletrader.R
import com.valderen.mobiletrader.ViewIds
import com.valderen.mobiletrader.request.SendCodeRequest
import com.valderen.mobiletrader.request.VerifyCodeRequest
import com.valderen.mobiletrader.core.AppSession
import com.valderen.mobiletrader.common.AppUiHelper.app as application
import com.valderen.mobiletrader.common.AppUiHelper.handleResponse
import com.valderen.mobiletrader.common.hide
import com.valderen.mobiletrader.common.AppUiHelper.postDelayed2
import com.valderen.mobiletrader.common.AppUiHelper.postEvent
import com.valderen.mobiletrader.common.AppUiHelper.removeCallback
import com.valderen.mobiletrader.common.show
import com.valderen.mobiletrader.common.AppUiHelper.showLoadingDialog
import com.valderen.mobiletrader.common.AppUiHelper.showShortToast
import com.valderen.mobiletrader.common.AppUiHelper.getText as text
import com.valderen.mobiletrader.event.LoginEvent
import com.valderen.mobiletrader.event.RegisterSuccessEvent
import com.valderen.mobiletrader.network.result.MexCallBack
import com.valderen.mobiletrader.network.result.Response
import com.valderen.mobiletrader.network.result.UserInfoResult
import com.valderen.mobiletrader.ui.base.BaseFragment
import com.valderen.mobiletrader.ui.widget.VerificationCodeView
import com.valderen.mobiletrader.util.FragmentNavigator
import com.valderen.mobiletrader.util.Prefs
import io.branch.referral.util.BRANCH_STANDARD_EVENT
import io.branch.referral.util.BranchEvent

class RegisterCodeFragment : BaseFragment(){
    // 倒计时
    private var countdownSeconds = 60
    /**
     * Each run first writes the current count to the resend label. While the count is above zero,
     * it disables resend, reposts itself after 1000 ms and decrements. At zero it re-enables
     * resend, restores the label text, resets the counter and stops reposting. Starting from 60,
     * the label shows "60 s" down to "1 s", so the chain takes about sixty seconds. On the last
     * run "0 s" is written and then immediately replaced.
     */
    private val resendTimer = object : Runnable {
        override fun run() {
            (findViewCached(ViewIds.verify_resend) as TextView).text = "" + countdownSeconds + " s"
            if (countdownSeconds > 0) {
                (findViewCached(ViewIds.verify_resend) as TextView).isEnabled = false
                // Reposting before the decrement is harmless because the next run is delayed; that
                // run displays the decremented value.
                postDelayed2(this, 1000)
                (findViewCached(ViewIds.verify_code_sent) as TextView).show()
            } else {
                // 开启 重新发送
                (findViewCached(ViewIds.verify_resend) as TextView).isEnabled = true
                (findViewCached(ViewIds.verify_resend) as TextView).text = R.string.resend_verification_code.text()
                // Resetting here lets the next start count down from the full value again.
                countdownSeconds = 60
                (findViewCached(ViewIds.verify_code_sent) as TextView).hide()
                return
            }
            countdownSeconds--
        }
    }

    override fun isTranslucentNav(): Boolean {
        return true
    }

    override fun createView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_register_code, container, false)
    }

    /**
     * Login and registration-success events make the page reload through loadWhenVisible.
     */
    override fun onEvent(msg: Any?) {
        if (msg is LoginEvent || msg is RegisterSuccessEvent) {
            loadWhenVisible()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Removing the pending runnable ends the countdown chain so it does not keep reposting
        // after the fragment is destroyed.
        removeCallback(resendTimer)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        applyTopMargin(findViewCached(ViewIds.verify_back) as ImageView)
        (findViewCached(ViewIds.verify_back) as ImageView).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // 返回
                requestPage()
            }
        })


        // 设置验证码监听
        (findViewCached(ViewIds.verify_code_view) as VerificationCodeView).setOnCodeFinishListener(object : VerificationCodeView.OnCodeFinishListener {
            override fun onTextChange(view: View?, content: String) {
            }

            // Only a complete entry reaches verification; partial text changes are ignored.
            override fun onComplete(view: View?, content: String) {
                // 这里处理验证码输入完成后的逻辑
                verifyCode(content)
            }
        })

        // 重新发送验证码
        (findViewCached(ViewIds.verify_resend) as TextView).setOnClickListener {
            // The label is only enabled once the countdown has reached zero, so the timer that
            // sendCode restarts on success cannot run as a second chain. The code view is cleared
            // so the user types the new code.
            sendCode()
            (findViewCached(ViewIds.verify_code_view) as VerificationCodeView).clearCode()
        }

        // The countdown starts as soon as the view exists; no code request is sent from this
        // method.
        postDelayed2(resendTimer)

        // 验证码已发送 提示
        (findViewCached(ViewIds.verify_code_sent) as TextView).text = R.string.verify_code_sent_tip.text()
    }

    /**
     * 调用发送注册验证码
     */
    private fun sendCode() {

        // The id is set by RegisterFragment from the userId that registration returns.
        val clientId = AppSession.clientId ?: run {
            // 无法获取客户端 ID
            showShortToast(R.string.network_error)
            return
        }
        showLoadingDialog()
        SendCodeRequest(clientId).send(object : MexCallBack {
            override fun onFailure(e: Exception) {
                showShortToast(R.string.try_again_later)
            }

            override fun onResponse(result: Response) {

                // The callback continues only when handleResponse accepts the result. If the
                // request fails, the countdown is not restarted and resend stays enabled.
                if (!handleResponse(result, !isPageActive())) {
                    return
                }
                // 验证码已发送 提示
                showShortToast(R.string.verify_code_sent_tip)

                // 启动倒计时器
                postDelayed2(resendTimer)
            }
        })
    }

    /**
     * 调用注册验证码接口
     */
    private fun verifyCode(smsCode: String) {
        // 显示进度条
        val clientId = AppSession.clientId ?: run {
            // 无法获取客户端 ID
            showShortToast(R.string.network_error)
            return
        }
        showLoadingDialog(false)
        VerifyCodeRequest(clientId, smsCode).send(object : MexCallBack {
            override fun onFailure(e: Exception) {
                showShortToast(R.string.try_again_later)
            }

            override fun onResponse(result: Response) {

                if (!handleResponse(result, !isPageActive())) {
                    return
                }

                // A result of another type, or one without data, ends the flow silently with no
                // toast and no navigation.
                val processed = result as? UserInfoResult ?: return

                if (processed.data == null) {
                    return
                }

                AppSession.let { }
                showShortToast(R.string.sign_up_succ)

                // Branch
                // 注册成功
                BranchEvent(BRANCH_STANDARD_EVENT.COMPLETE_REGISTRATION).setCustomerEventAlias("COMPLETE_REGISTRATION").setDescription("User created an account").logEvent(application)

                // In test mode the stored "key_pwd" preference is overwritten with an empty value.
                if (AppSession.isTestMode()) Prefs.putString2("key_pwd", "")

                FragmentNavigator.showLogin()
                postEvent(RegisterSuccessEvent())
            }
        })
    }

}
