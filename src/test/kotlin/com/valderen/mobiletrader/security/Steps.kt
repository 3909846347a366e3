package com.valderen.mobiletrader.security

import android.app.Dialog
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Looper
import android.view.View
import android.widget.TextView
import com.valderen.mobiletrader.AppLaunch
import com.valderen.mobiletrader.R
import com.valderen.mobiletrader.Users
import com.valderen.mobiletrader.account.Steps as AccountSteps
import com.valderen.mobiletrader.core.AppSession
import com.valderen.mobiletrader.core.TradeConstants.SecurityAction
import com.valderen.mobiletrader.network.model.Profile
import com.valderen.mobiletrader.network.result.GoogleCodeResult
import com.valderen.mobiletrader.network.result.Response
import com.valderen.mobiletrader.network.result.UploadImageResult
import com.valderen.mobiletrader.network.result.VerifyProgressResult
import com.valderen.mobiletrader.network.result.VerifySecurityCodeResult
import com.valderen.mobiletrader.request.EmailOrSmsVerifyRequest
import com.valderen.mobiletrader.request.ImageUploadRequest
import com.valderen.mobiletrader.request.KycUploadRequest
import com.valderen.mobiletrader.request.SecurityCheckRequest
import com.valderen.mobiletrader.request.SecurityCodeConfirmRequest
import com.valderen.mobiletrader.request.UserInfoUploadRequest
import com.valderen.mobiletrader.ui.activity.MainActivity
import com.valderen.mobiletrader.ui.activity.PermissionActivity
import com.valderen.mobiletrader.ui.base.BaseFragment
import com.valderen.mobiletrader.ui.fragment.IDPassportFragment
import com.valderen.mobiletrader.ui.fragment.VerifyProgressFragment
import com.valderen.mobiletrader.util.FragmentUtil
import org.junit.AfterClass
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.awt.image.BufferedImage
import java.io.File
import java.time.Duration
import javax.imageio.ImageIO

/**
 * The user's steps on the security and verification pages: taps, typing, the page on top, the toast shown, and
 * the outside apps' part (permission prompt, gallery, camera, settings), answered as those apps would.
 * Each test class runs one app start: a second start in the same JVM meets the first run's singletons.
 */
object Steps {
    /** The app started from its launcher with a signed-in user, on the Account tab's Settings page; returns the e-mail. */
    fun signedInAtSettings(): String {
        AppLaunch.start()
        assertTrue("app start", AppLaunch.runUntil(20_000) { FragmentUtil.top != null })
        tap(R.id.walk_skip)
        val email = Users.signIn()
        // The app loads the user's security states 3 s after the login; the security pages need them.
        assertTrue(AppLaunch.runUntil(10_000) { AppSession.user.verifyInfoGot })
        tapIn(AppLaunch.top!!.findViewById(R.id.accountTab))
        tap(R.id.account_setting)
        return email
    }

    /** Binds [phone] to the signed-in user through the requests the phone page sends (that page has its own test). */
    fun bindPhone(phone: String = "447700900" + (100..999).random()) {
        Users.call<Response> { EmailOrSmsVerifyRequest(false, phone).send(it) }
        Users.call<Response> { SecurityCheckRequest(true, AppLaunch.server!!.lastCode(phone)!!).send(it) }
    }

    /** Binds and turns on Google Authenticator through the requests its pages send (they have their own test). */
    fun enableGoogle(email: String) {
        Users.call<GoogleCodeResult> { GoogleCodeResult.getResponse(it) }
        Users.call<Response> { SecurityCheckRequest(false, AppLaunch.server!!.gaCode(email)!!).send(it) }
        Users.call<Response> { EmailOrSmsVerifyRequest(true).send(it) }
        val ticket = Users.call<VerifySecurityCodeResult> {
            VerifySecurityCodeResult.getResponse(AppLaunch.server!!.lastCode(email)!!, "", "", it)
        }.data!!
        Users.call<Response> { SecurityCodeConfirmRequest(SecurityAction.OPEN_GOOGLE, ticket).send(it) }
        // As the binding and verify pages leave the signed-in user.
        AppSession.user.hasBindGoogle = true
        AppSession.user.googleValidate = true
    }

    /** Sends the personal details through the request the details form sends (the form has its own test). */
    fun submitProfile() = Users.call<Response> {
        UserInfoUploadRequest(Profile().apply {
            nationality = "Germany"; firstName = "Ana"; lastName = "Lind"; gender = "female"; birthday = "1990-03-07"
            street = "1 Main St"; city = "Berlin"; province = "BE"; addressCountry = "Germany"; postalCode = "10115"
        }).send(it)
    }

    /** From Settings to the ID page (phone and details sent): the verification steps, then their ID row. */
    fun idPage() {
        tap(R.id.settingsVerify)
        page<VerifyProgressFragment>()
        assertTrue(AppLaunch.runUntil(10_000) { view<View>(R.id.progressPassport).isEnabled })
        tap(R.id.progressPassport)
        page<IDPassportFragment>()
    }

    /** The identity steps as the server has them (phone, profile, ID, address: 0 none, 1 reviewing, 2 done, 3 rejected). */
    fun kyc() = Users.call<VerifyProgressResult> { VerifyProgressResult.getResponse(it) }.data!!

    /** The page on top once it is a [T] (the app gets up to 10 s to open it). */
    inline fun <reified T : BaseFragment> page(): T = AccountSteps.page()

    /** The view [id] of the page on top (or of the activity, for the tab bar). */
    fun <V : View> view(id: Int): V = FragmentUtil.top?.view?.findViewById(id) ?: AppLaunch.top?.findViewById(id)
        ?: throw AssertionError("no view " + AppLaunch.top!!.resources.getResourceEntryName(id) + "; on screen:\n" + AppLaunch.screen())

    fun text(id: Int) = view<TextView>(id).text.toString()

    fun type(id: Int, text: String) = view<TextView>(id).setText(text)

    /** Taps the view [id] of the page on top and lets the app answer, past its 700 ms double-tap guard. */
    fun tap(id: Int) = tapIn(view(id))

    /** The phone's Back key. */
    fun back() {
        main.onBackPressed()
        AppLaunch.runUntil(800)
    }

    fun tapIn(v: View) {
        val name = if (v.id > 0) v.resources.getResourceEntryName(v.id) else v.toString()
        AppLaunch.reach(v)
        assertTrue("tap a disabled $name", v.isEnabled)
        assertTrue("tap $name; on screen:\n" + AppLaunch.screen(), v.performClick())
        // The app's clock passes the guard whatever the machine's load; then real time for the answers.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(800))
        AppLaunch.runUntil(500)
    }

    fun toastShows(text: String) = AccountSteps.toastShows(text)

    /** A code that is not [code]. */
    fun wrong(code: String) = String.format("%06d", (code.toInt() + 1) % 1_000_000)

    fun toast() = AccountSteps.toast()

    fun string(id: Int) = AccountSteps.string(id)

    /** The dialog on screen (the app's AlertDialogView and others). */
    fun dialog(): Dialog = ShadowDialog.getLatestDialog().also { assertTrue("no dialog on screen", it.isShowing) }

    val main get() = FragmentUtil.top!!.requireActivity() as MainActivity

    private val app get() = RuntimeEnvironment.getApplication()

    /** The next activity the app asked for, which this test answers in its place (Robolectric runs no other app). */
    fun outsideApp(action: String): Intent {
        assertTrue(action, AppLaunch.runUntil(3_000) { AppLaunch.outside.any { it.action == action } })
        return AppLaunch.outside.last { it.action == action }.also { AppLaunch.outside.clear() }
    }

    /** Taps the photo picker's [choice] (select_photo, select_camera) for the upload tile [tile]. */
    fun choosePhoto(tile: Int, choice: Int) {
        tap(tile)
        tapIn(shadowOf(app).latestPopupWindow.contentView.findViewById(choice))
    }

    /** The permission prompt that PermissionActivity puts up, answered as the user does. */
    fun answerPermission(granted: Boolean) {
        assertTrue("permission prompt", AppLaunch.runUntil(5_000) { AppLaunch.top is PermissionActivity })
        val prompt = AppLaunch.top as PermissionActivity
        val asked = shadowOf(prompt).lastRequestedPermission
        if (granted) shadowOf(app).grantPermissions(*asked.requestedPermissions)
        prompt.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
            IntArray(asked.requestedPermissions.size) { if (granted) PackageManager.PERMISSION_GRANTED else PackageManager.PERMISSION_DENIED })
    }

    /** Uploads an ID photo through the requests the upload page sends (its preview needs graphics Robolectric lacks). */
    fun uploadId() {
        val key = Users.call<UploadImageResult> { ImageUploadRequest(photo(File.createTempFile("idcard", ".jpg")).path).send(it) }.data!!
        Users.call<Response> { KycUploadRequest(1, key, "").fetch(it) }
    }

    private fun photo(file: File) = file.also { ImageIO.write(BufferedImage(300, 200, BufferedImage.TYPE_INT_RGB), "jpg", it) }
}

/** A test class of this area: the stand-in server runs for the class; its one test starts the app. */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {
    companion object {
        @BeforeClass
        @JvmStatic
        fun startServer() {
            AppLaunch.startServer()
        }

        @AfterClass
        @JvmStatic
        fun stopServer() = AppLaunch.stopServer()
    }
}
