package com.valderen.mobiletrader

import com.valderen.mobiletrader.core.AppSession
import com.valderen.mobiletrader.network.result.MexCallBack
import com.valderen.mobiletrader.network.result.RegisterResult
import com.valderen.mobiletrader.network.result.Response
import com.valderen.mobiletrader.network.result.UserInfoResult
import com.valderen.mobiletrader.network.result.VCodeResult
import com.valderen.mobiletrader.request.LoginRequest
import com.valderen.mobiletrader.request.RegisterRequest
import com.valderen.mobiletrader.request.SendCodeRequest
import com.valderen.mobiletrader.request.VerifyCodeRequest

/**
 * A signed-in user for the tests whose job needs one: signed up, confirmed with the code the stand-in server
 * "mailed", and logged in through the requests that the sign-up and login pages send, in the running app
 * (AppLaunch.start first). The sign-up and login pages themselves are tested in their own tests.
 */
object Users {
    const val PASSWORD = "Passw0rd!"

    fun signIn(email: String = "user" + System.nanoTime() + "@mail.example"): String {
        val captcha = call<VCodeResult> { VCodeResult.getResponse("userRegister", it) }.data!!.code
        val userId = call<RegisterResult> { RegisterRequest(email, PASSWORD, "", captcha).send(it) }.data!!.userId
        call<Response> { SendCodeRequest(userId).send(it) }
        call<Response> { VerifyCodeRequest(userId, AppLaunch.server!!.lastCode(email)!!).send(it) }
        val loginCaptcha = call<VCodeResult> { VCodeResult.getResponse("login", it) }.data!!.code
        AppSession.saveLogin(call<UserInfoResult> { LoginRequest(email, PASSWORD, loginCaptcha).send(it) }.data!!)
        AppLaunch.runUntil(500)
        return email
    }

    /** Sends a request of the app and waits for its answer, which must be a success. */
    inline fun <reified T : Response> call(send: (MexCallBack) -> Unit): T {
        var result: Response? = null
        send(object : MexCallBack {
            override fun onFailure(e: Exception) = throw AssertionError(e)
            override fun onResponse(response: Response) {
                result = response
            }
        })
        check(AppLaunch.runUntil(10_000) { result != null }) { "no answer to " + T::class.simpleName }
        check(result!!.code == 1) { T::class.simpleName + ": " + result!!.code + " " + result!!.msg }
        return result as T
    }
}
