package com.valderen.mobiletrader.wallet

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.graphics.ImageDecoder
import android.graphics.Rect
import android.net.Uri
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.FragmentStatePagerAdapter
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.valderen.mobiletrader.AppLaunch
import com.valderen.mobiletrader.R
import com.valderen.mobiletrader.Users
import com.valderen.mobiletrader.account.Steps
import com.valderen.mobiletrader.adapter.BaseAdapter
import com.valderen.mobiletrader.network.model.BalanceInfo
import com.valderen.mobiletrader.network.result.CoinAddressResult
import com.valderen.mobiletrader.network.result.DepositConfirmResult
import com.valderen.mobiletrader.network.result.Response
import com.valderen.mobiletrader.network.result.UploadProofResult
import com.valderen.mobiletrader.request.DepositAddressRequest2
import com.valderen.mobiletrader.server.Acct
import com.valderen.mobiletrader.server.User
import com.valderen.mobiletrader.ui.activity.MainActivity
import com.valderen.mobiletrader.ui.fragment.AssetFragment
import com.valderen.mobiletrader.ui.fragment.CoinFlowFragment
import com.valderen.mobiletrader.util.FragmentUtil
import com.valderen.mobiletrader.util.HashUtils
import com.yalantis.ucrop.UCropActivity
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowImageDecoder
import java.awt.image.BufferedImage
import java.io.File
import java.io.FileDescriptor
import java.io.FileInputStream
import java.io.InputStream
import java.time.Duration
import javax.imageio.ImageIO

/** Steps the wallet tests share: a started app with a signed-in user, taps on the page on top, funds. */
object WalletSteps {
    val server get() = AppLaunch.server!!

    /** The app started from its launcher (its intro skipped), with a fresh user signed in; returns the user's e-mail. */
    fun start(): String {
        Steps.started()
        Steps.tap(R.id.walk_skip)
        // The start's account loads (3 s on) run before the sign-in, so the user's own come after the test has set them up.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3_000))
        return Users.signIn()
    }

    /** The Wallet tab's entry to the crypto accounts: their page, on the account that the session shows first. */
    fun accounts(): AssetFragment {
        tab(R.id.walletTab)
        tap(R.id.wallet_crypto)
        return page()
    }

    /** The shown view under the page on top that passes [test] (on screen, not a pager's page beside it). */
    private fun shown(root: View = FragmentUtil.top!!.requireView(), test: (View) -> Boolean): View? =
        if (root.isShown && root.getGlobalVisibleRect(Rect()) && test(root)) root
        else (root as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { shown(g.getChildAt(it), test) } }

    /** Taps the title of the account [name] over the account pages. */
    fun account(name: String) = tap(shown { it is TextView && it.text.toString() == name }!!)

    /** The account page that the pager of the crypto accounts is on. */
    fun accountPage(): View? {
        val pager = FragmentUtil.top?.view?.findViewById<ViewPager>(R.id.asset_viewpager) ?: return null
        return (pager.adapter as FragmentStatePagerAdapter).getItem(pager.currentItem).view
    }

    private fun accountList() = accountPage()?.findViewById<RecyclerView>(R.id.acc_sub_recycler_view)

    /** The coin rows shown on the account page on screen: the coin's name to its row. */
    fun coinRows(): Map<String, View> {
        val list = accountList() ?: return emptyMap()
        return (0 until list.childCount).map(list::getChildAt).mapNotNull { row ->
            row.findViewById<TextView>(R.id.item_watch_list_name)?.let { it.text.toString() to row }
        }.toMap()
    }

    /** Scrolls the account page on screen to [token]'s row and taps it: the coin's page. */
    fun openCoin(token: String): CoinFlowFragment {
        until(what = "$token row") {
            accountList()?.let { list ->
                val i = (list.adapter as BaseAdapter).items.indexOfFirst { (it.item as? BalanceInfo)?.tokenName == token }
                if (i >= 0) list.scrollToPosition(i)
            }
            token in coinRows()
        }
        tap(coinRows()[token]!!)
        return page()
    }

    /** Leaves the app as its user does, so the next test's start is clean. */
    fun leave() = Steps.closed()

    val main get() = AppLaunch.top as MainActivity

    /** The page on top once it is a [T], after the user has looked at it for a moment (the tap throttle's time). */
    inline fun <reified T> page(ms: Long = 10_000): T {
        check(AppLaunch.runUntil(ms) { FragmentUtil.top is T }) { "no ${T::class.simpleName} on top but ${FragmentUtil.top}; on screen:\n" + AppLaunch.screen() }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(710))
        return FragmentUtil.top as T
    }

    fun <V : View> view(id: Int): V = FragmentUtil.top!!.requireView().findViewById(id) ?: error("no view ${RuntimeEnvironment.getApplication().resources.getResourceEntryName(id)} on ${FragmentUtil.top}")
    fun text(id: Int) = view<TextView>(id).text.toString()
    fun type(id: Int, s: String) = view<EditText>(id).setText(s)

    /** A tap on [v], once reached (AppLaunch.reach), then the pages' tap throttle (700 ms of the app's clock) passes. */
    fun tap(v: View) {
        AppLaunch.reach(v)
        v.performClick()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(710))
    }

    fun tap(id: Int) = tap(view<View>(id))
    fun tab(id: Int) = tap(main.findViewById<View>(id))
    /** The texts of the dialogs on screen. */
    fun dialogText(): String = ShadowDialog.getShownDialogs().filter { it.isShowing }.joinToString("\n") { texts(it.window!!.decorView) }

    private fun texts(v: View): String = when (v) {
        is TextView -> v.text.toString()
        is ViewGroup -> (0 until v.childCount).joinToString("\n") { texts(v.getChildAt(it)) }
        else -> ""
    }

    fun until(ms: Long = 10_000, what: String = "", done: () -> Boolean) =
        check(AppLaunch.runUntil(ms, done)) { "timed out: $what; on screen:\n" + AppLaunch.screen() }

    fun user(email: String): User = synchronized(server.store) { server.store.userByEmail(email)!! }
    fun balance(email: String, acct: String = Acct.FINANCE, token: String = "USDT") = synchronized(server.store) { user(email).real.bal(acct, token).free }

    /**
     * USDT paid into the USD account by the requests the deposit pages send (address, confirm, proof photo);
     * the stand-in credits it after its review time (market.config.reviewSeconds).
     */
    fun depositUsdt(email: String, amount: String) {
        val before = balance(email)
        val address = Users.call<CoinAddressResult> { DepositAddressRequest2(amount, "TRC20").send(it) }.data!![0].address
        val id = Users.call<DepositConfirmResult> { DepositConfirmResult.getResponse("USDT", amount, "TRC20", address, it) }.data!!
        Users.call<Response> { UploadProofResult.getResponse(photo().path, id, it) }
        until(15_000, "deposit credited") { balance(email) >= before + amount.toDouble() }
    }

    /**
     * Coins put straight into the user's crypto account on the stand-in. Test-only: a coin deposit arrives from
     * outside the app (a payment on the chain), which a test can't make.
     */
    fun creditCoins(email: String, token: String, amount: Double, acct: String = Acct.CRYPTO) =
        synchronized(server.store) { user(email).real.credit(acct, token, amount, "Deposit") }

    /**
     * The user's security settings as the security pages (tested in their own area) leave them, set on the stand-in:
     * Google Authenticator bound and switched on (its codes: server.gaCode), and a fund PIN unless [pin] is null.
     */
    fun secure(email: String, pin: String?) = synchronized(server.store) {
        val u = user(email)
        u.gaSecret = server.store.newGaSecret()
        u.googleValidate = true
        if (pin != null) u.tradePasswd = HashUtils.hash(pin)
    }

    /**
     * A Gold trade bought and closed with about [profit] USD in [email]'s welcome account (or its [demo] one), through
     * the stand-in's own order code (the order pages have their own tests); the market's move is set here: 0.01 lot of
     * 100 oz gains a dollar a dollar.
     */
    fun welcomeTrade(email: String, profit: Double, demo: Boolean = false) = synchronized(server.store) {
        val a = user(email).let { if (demo) it.demo!! else it.expe!! }
        val o = server.trading.placeFinance(a, server.market.get("1004"), 1, 1, 0.01, 50.0, 0.0, 0.0, 0.0)
        o.execPrice -= profit
        server.trading.closeFinance(a, o, 1)
    }

    /** A small JPEG file, as a camera or the gallery gives one. */
    fun photo(): File = File.createTempFile("photo", ".jpg").also {
        ImageIO.write(BufferedImage(96, 64, BufferedImage.TYPE_INT_RGB).apply { graphics.fillOval(8, 8, 48, 48) }, "jpg", it)
    }

    /**
     * The user picks a photo on a page that offers the picture picker: gallery, then the crop screen (the uCrop
     * stand-in). Both are activities started for a result, answered here as Android would.
     */
    fun pickPhoto(pickerId: Int) {
        val app = RuntimeEnvironment.getApplication()
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        tap(pickerId)
        tap(shadowOf(app).latestPopupWindow.contentView.findViewById<View>(R.id.select_photo))
        val pick = shadowOf(main).nextStartedActivityForResult
        shadowOf(app).nextStartedActivity
        check(pick.intent.action == Intent.ACTION_PICK) { pick.intent }
        shadowOf(main).receiveResult(pick.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(photo())))
        val crop = shadowOf(main).nextStartedActivityForResult
        shadowOf(app).nextStartedActivity
        val cropped = Robolectric.buildActivity(UCropActivity::class.java, crop.intent).setup().get()
        shadowOf(main).receiveResult(crop.intent, shadowOf(cropped).resultCode, shadowOf(cropped).resultIntent)
    }
}

/**
 * Robolectric's legacy graphics can't make an ImageDecoder from a file descriptor (the form SDK 31+ uses for a
 * file's URI); here it reads the file as a stream instead, which it can, so that an ImageView can show a picked
 * photo (setImageURI).
 */
@Implements(value = ImageDecoder::class, isInAndroidSdk = false)
class ShadowPickedImageDecoder : ShadowImageDecoder() {
    companion object {
        @JvmStatic
        @Implementation(minSdk = 31)
        fun nCreate(fd: FileDescriptor, length: Long, preferAnimation: Boolean, src: ImageDecoder.Source): ImageDecoder =
            ShadowImageDecoder::class.java.getDeclaredMethod("nCreate", InputStream::class.java, ByteArray::class.java, Boolean::class.javaPrimitiveType, ImageDecoder.Source::class.java)
                .apply { isAccessible = true }.invoke(null, FileInputStream(fd), ByteArray(16 * 1024), preferAnimation, src) as ImageDecoder
    }
}
