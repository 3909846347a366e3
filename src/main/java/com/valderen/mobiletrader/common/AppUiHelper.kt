/*
 * Collects app-wide UI and session helpers in one singleton object: display sizes, unit
 * conversion, resource lookups, toasts, a loading dialog, keyboard and clipboard handling, click
 * throttling, and translation of server strings into localized text. Most values are lazy and read
 * once from the application instance that app returns, while text goes through getText so it comes
 * from the main activity when one exists. Balance, symbol and rate lookups read from AppSession,
 * and a small in-memory store keeps asset names and bid/ask quotes between calls. The end of the
 * object repeats many members under Java-style getter names and other aliases so callers can use
 * either form.
 */
package com.valderen.mobiletrader.common

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.pm.PackageManager
import android.content.res.Resources
import android.graphics.Point
import android.graphics.Rect
import android.graphics.Typeface
import android.graphics.drawable.Drawable
import android.net.ConnectivityManager
import android.os.Build
import android.os.Environment
import android.os.SystemClock
import android.provider.Settings
import android.text.Html
import android.text.InputFilter
import android.text.Spanned
import android.text.TextUtils
import android.util.DisplayMetrics
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.Toast
import androidx.core.content.ContextCompat
import androidx.core.os.ConfigurationCompat
import com.valderen.mobiletrader.APP
import com.valderen.mobiletrader.BuildConfig
import com.valderen.mobiletrader.R
import com.valderen.mobiletrader.adapter.AdapterItem
import com.valderen.mobiletrader.adapter.SpacerItem
import com.valderen.mobiletrader.core.AppSession
import com.valderen.mobiletrader.core.TradeConstants
import com.valderen.mobiletrader.core.TradeConstants.OrderAction
import com.valderen.mobiletrader.core.TradeConstants.OrderStatus
import com.valderen.mobiletrader.network.model.AssetRT
import com.valderen.mobiletrader.network.model.BalanceInfo
import com.valderen.mobiletrader.network.result.CurrencyRateResult
import com.valderen.mobiletrader.network.result.Response
import com.valderen.mobiletrader.network.result.StartUpResult
import com.valderen.mobiletrader.ui.activity.MainActivity
import com.valderen.mobiletrader.ui.base.BaseActivity
import com.valderen.mobiletrader.ui.base.BaseFragment
import com.valderen.mobiletrader.ui.widget.AlertDialogView
import com.valderen.mobiletrader.ui.widget.LoadingDialog
import com.valderen.mobiletrader.ui.widget.ToastView
import com.valderen.mobiletrader.util.AppUtils
import com.valderen.mobiletrader.util.FragmentNavigator
import com.valderen.mobiletrader.util.FragmentUtil
import org.greenrobot.eventbus.EventBus
import java.io.File
import java.util.Locale
import java.util.TimeZone
import java.util.UUID
import java.util.regex.Pattern

/**
 * Being an object, every field here lives for the whole process and is shared by all callers: the
 * toast, the loading dialog, the click timestamps and the asset name and rate stores keep their
 * contents across screens until the process ends.
 */
object AppUiHelper {
// An object, as its callers name it; the declarations keep the indentation they had at file level.

/**
 * 获取缓存目录
 */
val cacheDirectory: File?
    get() {
        //外部存储已挂载时使用外部缓存目录
        return if (Environment.getExternalStorageState() == Environment.MEDIA_MOUNTED) {
            // externalCacheDir can itself be null even when storage reports mounted, which is why
            // the property type is nullable.
            app.externalCacheDir
        } else {
            //获取内置缓存的路径
            app.cacheDir
        }
    }

/**
 * 获取系统状态栏高度
 */
val statusBarHeight: Int
    get() = readStatusBarHeight()

/**
 * 获取导航栏高度
 */
val navBarHeight: Int by lazy {
    // Both points stay at (0, 0) below JELLY_BEAN_MR1 or when no window manager is found, so the
    // result is then 0.
    val usableHeight = Point()
    val realHeight = Point()
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
        val display = (app.getSystemService(Context.WINDOW_SERVICE) as WindowManager?)?.defaultDisplay
        display?.getSize(usableHeight)
        display?.getRealSize(realHeight)
    }
    // Real size includes the navigation bar while getSize leaves it out; for example a real height
    // of 2340 and a usable height of 2214 give 126. Being lazy, the value is measured once and not
    // again after rotation.
    realHeight.y - usableHeight.y
}

/**
 * 底部栏高度
 */
val tabBarHeight: Int by lazy {
    // 56 dp converted with the screen density, for example 168 px at density 3.
    dpToPx(56f)
}
/**
 * Held between calls so showLoadingDialog can reuse one dialog; it can also be replaced from
 * outside through setLoadingDialog.
 */
private var loadingDialog: LoadingDialog? = null

/**
 * 屏幕高度减去可见区域高度和导航栏高度
 */
val contentHeight: Int
    get() = screenHeight - visibleHeight - navBarHeight

/**
 * 获取窗口可见区域高度
 */
private val visibleHeight: Int
    get() {
        val r = Rect()
        // Fills r with the area of the main window left visible by system decorations; reading
        // this needs mainActivity.
        mainActivity.window.decorView.getWindowVisibleDisplayFrame(r)
        // contentHeight subtracts this from screenHeight: with screenHeight 2214, a visible frame
        // of 1400 and navBarHeight 126 it yields 688.
        return r.height()
    }

/**
 * 获取屏幕高度
 */
val screenHeight: Int by lazy {
    // Read once from the application's DisplayMetrics; like the other lazy sizes it keeps the
    // first value for the rest of the process.
    displayMetrics.heightPixels
}

/**
 * 获取屏幕密度
 */
val density: Float by lazy {
    displayMetrics.density
}

/**
 * 获取屏幕宽度
 */
val screenWidth: Int by lazy {
    displayMetrics.widthPixels
}

/**
 * 字体缩放
 */
val textScale: Float by lazy {
    // scaledDensity is density times the user's font scale, so the ratio is that scale; for
    // example 3.45 / 3.0 gives 1.15.
    displayMetrics.scaledDensity / displayMetrics.density
}

/**
 * Server Root Url
 */
val baseUrl: String by lazy {
    "https://$serverUrl/"
}

/**
 * Read from a single string resource, not chosen by build type as serverUrl is.
 */
val apiHost: String by lazy {
    app.getString(R.string.api_host)
}

val privacyUrl: String by lazy {
    app.getString(R.string.privacy_url)
}

val supportKey: String by lazy {
    app.getString(R.string.support_key)
}

/**
 * User-Agent
 */
val userAgent: String by lazy {
    "Ap/v" + versionName + " b/" + app.packageName + " l/" + systemLocale.language + " m/" + Build.MANUFACTURER + " o/ch/" + Build.VERSION.RELEASE + " a/and/" + BuildConfig.VERSION_NAME + " c/" + deviceId
}

/**
 * Device Id
 */
val deviceId: String by lazy {
    // Combined with the serial below and hashed by nameUUIDFromBytes into a name-based UUID, so
    // the same inputs always give the same id string.
    val androidId = Settings.Secure.getString(app.contentResolver, Settings.Secure.ANDROID_ID)
    // Build.SERIAL is read only above API 9; otherwise an empty string is appended.
    val serialNumber = if (Build.VERSION.SDK_INT > 9) Build.SERIAL else ""
    UUID.nameUUIDFromBytes((androidId + serialNumber).toByteArray()).toString()
}

/**
 * Version Name
 */
val versionName: String by lazy {
    // Any failure reading package info, such as a missing package, yields the fixed fallback
    // below.
    try {
        val pm = app.packageManager
        val pi = pm.getPackageInfo(app.packageName, PackageManager.GET_CONFIGURATIONS)
        pi.versionName
    } catch (e: Exception) {
        "0.0.0"
    }
}

/**
 * Server Host
 */
val serverUrl: String by lazy {
    // The debug build reads api_host_dev and other builds api_host_prod; baseUrl wraps the result
    // with the https scheme and a trailing slash.
    if (BuildConfig.DEBUG) {
        app.getString(R.string.api_host_dev)
    } else {
        app.getString(R.string.api_host_prod)
    }
}

/**
 * 加密盐
 */
private val encryptSalt: String by lazy {
    // Picked by build type the same way as serverUrl and exposed only through the salt getter.
    if (BuildConfig.DEBUG) {
        app.getString(R.string.salt_dev)
    } else {
        app.getString(R.string.salt_prod)
    }
}

val packageName: String by lazy {
    app.packageName
}

val channelName: String by lazy {
    // Returns the first channel entry that appears anywhere in the package name; a missing array
    // resource or no match gives an empty string.
    runCatching { app.resources.getStringArray(R.array.channels) }.getOrNull()
        ?.firstOrNull { channel -> packageName.contains(channel) } ?: ""
}

/**
 * 中等字重字体
 */
val mediumTypeface: Typeface by lazy {
    // Created once and shared by every view that uses it.
    Typeface.create("sans-serif-medium", Typeface.NORMAL)
}

/**
 * 常规字体
 */
val normalTypeface: Typeface by lazy {
    Typeface.create("sans-serif", Typeface.NORMAL)
}
/**
 * Nullable so isNetworkConnected can treat a missing service as offline.
 */
private val connectivityManager: ConnectivityManager? by lazy {
    app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager?
}

val actionBarHeight: Int by lazy {
    val tv = TypedValue()
    // resolveAttribute returns false when the theme lacks the attribute, giving 0; otherwise the
    // complex dimension is converted to whole pixels with the application's metrics.
    if (app.theme.resolveAttribute(android.R.attr.actionBarSize, tv, true)) {
        TypedValue.complexToDimensionPixelSize(tv.data, app.resources.displayMetrics)
    } else 0
}

val upColor: Int by lazy {
    // getColorByDirection returns this for buying and downColor otherwise; getSideColor also
    // defaults to this color.
    getColor(R.color.green)
}
val downColor: Int by lazy {
    getColor(R.color.red)
}
val accentColor: Int by lazy {
    getColor(R.color.accent_color)
}
val arrowUpIcon: Drawable by lazy {
    // The !! makes the first read throw if the drawable resolves to null; once loaded, the same
    // instance is handed to every caller.
    getDrawable(R.drawable.icon_arrow_up)!!
}
val arrowDownIcon: Drawable by lazy {
    getDrawable(R.drawable.icon_arrow_down)!!
}
val arrowDownDimIcon: Drawable by lazy {
    getDrawable(R.drawable.icon_arrow_down_dim)!!
}
val arrowUpDimIcon: Drawable by lazy {
    getDrawable(R.drawable.icon_arrow_up_dim)!!
}
val placeholderIcon: Drawable by lazy {
    getDrawable(R.drawable.icon_acc_placeholder)!!
}
private val toastView: ToastView by lazy {
    // One view reused by every toast; showToast sets its text before each show.
    ToastView(app)
}
/**
 * The most recent toast, kept so the next showToast can cancel it and only one is on screen.
 */
private var toast: Toast? = null

val clipboardManager: ClipboardManager by lazy {
    app.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
}
val inputMethodManager: InputMethodManager? by lazy {
    app.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
}

/**
 * Returning an empty string rejects the whole inserted text if any character in it matches the
 * class, and returning null keeps the input as typed; for example pasting ab.c inserts nothing,
 * while abc goes in unchanged.
 */
private val inputFilterSymbols = InputFilter { source, start, end, dest, dstart, dend ->
    // 禁止输入特殊字符
    val regEx =
        "[`~!@#\$%^&*()+=|{}':;,\\\\.<>/?！￥…（）\\-_—【】‘；：\"。，、？]"
    // The pattern is compiled again on every edit the filter sees.
    val p = Pattern.compile(regEx)
    val m = p.matcher(source.toString())
    if (m.find()) "" else null
}

/**
 * Builds a new array on each read, all holding the same filter instance.
 */
val inputFilters: Array<InputFilter>
    get() = arrayOf(inputFilterSymbols)

/**
 * 加载更多占位符
 */
private val loadMoreItem = SpacerItem()

/**
 * Maps a caller's key to the uptime of its last accepted click; entries are never removed.
 */
private var lastClickTimes = hashMapOf<String, Long>()

/**
 * 不弹出提示的错误码
 */
private val silentErrorCodes = intArrayOf(
        1, 20004, 30000,
        40002, 40003, 40004,
        40005, 80001
)

/**
 * Re-read on each access so the names follow the current language; the order is the spot, contract
 * and finance order used by the account type getters at the end.
 */
val accountNames: List<String>
    get() = listOf(getText(R.string.acc_crypto), getText(R.string.acc_contract), getText(R.string.acc_finance))


/**
 * Indexes line up with helpLocales: helpUrl finds the app language here and takes the entry at the
 * same index there, so both lists must keep the same order and length.
 */
private val supportedLocales: List<String> = listOf("en-US", "zh-CN", "zh-TW", "ko-KR", "in-ID", "ru-RU", "es-ES")
val helpLocales: List<String> = listOf("en-us", "zh-cn", "zh-tw", "ko", "id", "ru", "es")

val cryptoTokenIds: List<String> = listOf("TBTC", "BUSDT", "BTC-PERP-BUSDT", "BTC-PERP-REV")

/**
 * Filled by cacheAssetName and read by getCachedAssetName; kept for the process lifetime.
 */
private val assetNameCache = mutableMapOf<String, String>()
/**
 * One AssetRT per sid, updated in place by updateAssetRate and searched linearly by findAssetRate.
 */
private val assetRates = mutableListOf<AssetRT>()
/**
 * localizeUnit matches by index into this list, so reordering it changes which translation each
 * unit gets.
 */
val unitNames: List<String> = listOf("lots", "lot", "share", "oz", "barrel", "contract")
/**
 * localizeSide compares against these by index in the same way.
 */
val positionLabels: List<String> = listOf("Open Long", "Open Short", "Close Long", "Close Short")

/**
 * 屏幕参数
 */
private val displayMetrics: DisplayMetrics by lazy {
    app.resources.displayMetrics
}

val metrics: DisplayMetrics
    get() = displayMetrics

val localeCodes: List<String>
    get() = supportedLocales

val salt: String
    get() = encryptSalt

fun getText(resId: Int): String {
    // Every localized text in this object goes through here, so changing which context is used
    // changes them all; the application is used whenever no main activity is present.
    return if (app.hasMain()) mainActivity.getString(resId) else app.getString(resId)
}

fun getSideColor(side: String, size: Boolean = false): Int {
    // && binds tighter than ||, so this reads (size and side contains close) or (not size and side
    // contains sell). With size set, close sides get downColor and others upColor; without it,
    // sell sides get downColor and others upColor.
    if (size && side.containsWord("close") || (!size && side.containsWord("sell"))) {
        return downColor
    }
    return upColor
}

fun getColor(id: Int): Int {
    return ContextCompat.getColor(app, id)
}

/**
 * 点击间隔检测
 */
fun isThrottled(key: String, internal: Int = 700): Boolean {
    // Example with the default 700 ms: the first call for a key records the time and returns
    // false; a second call 300 ms later returns true without touching the stored time; a call 800
    // ms after the first is accepted and becomes the new reference. Rejected taps never extend the
    // window.
    if (lastClickTimes.containsKey(key)) {
        val time = SystemClock.uptimeMillis() - lastClickTimes[key]!!
        if (time > internal) {
            lastClickTimes[key] = SystemClock.uptimeMillis()
        } else return true
    } else {
        lastClickTimes[key] = SystemClock.uptimeMillis()
    }
    return false
}

fun updateAssetRate(id: Int, bid: Float, ask: Float) {
    // Non-positive id, bid or ask is ignored, so a zero quote never overwrites a stored one.
    if (id <= 0 || bid <= 0 || ask <= 0) return
    // Updates mutate the stored object, so an AssetRT already returned by findAssetRate sees the
    // new bid and ask.
    var rt = assetRates.find { it.sid == id }
    if (rt == null) {
        rt = AssetRT(id, bid, ask)
        assetRates.add(rt)
    } else run {
        rt.bid = bid
        rt.ask = ask
    }
}

fun findAssetRate(id: Int): AssetRT? {
    return assetRates.find { it.sid == id }
}

private fun readStatusBarHeight(): Int {
    val resources = app.resources
    // Looks up the platform's own dimension by name in the android package rather than through a
    // compiled resource id.
    val resourceId = resources.getIdentifier("status_bar_height", "dimen", "android")
    val result = resources.getDimensionPixelSize(resourceId)
    return result
}


/**
 * Find token balance in the account
 */
fun findAccountBalance(tokenId: String): BalanceInfo? {
    // Reads the contract account from AppSession; null when that account info, its balance list or
    // a matching tokenId is absent.
    return AppSession.contractAccountInfo?.balance?.find { it.tokenId == tokenId }
}

fun findSecondaryBalance(tokenId: String): BalanceInfo? {
    // Same lookup against the spot account.
    return AppSession.spotAccountInfo?.balance?.find { it.tokenId == tokenId }
}

fun findFundingBalance(tokenId: String): BalanceInfo? {
    // Same lookup against the finance account.
    return AppSession.financeAccountInfo?.balance?.find { it.tokenId == tokenId }
}

fun findCryptoConfig(tokenId: String): StartUpResult.CryptoConfig? {
    // Searches the startup config's token list; null before that config is loaded or when no entry
    // matches.
    return AppSession.instance.getStartUpConfig()?.token?.find { it.tokenId == tokenId }
}

fun getOrderStatusText(status: String): String {
    // Compared against enum names; any other status is shown as the raw string.
    return when (status) {
        OrderStatus.FILLED.name -> {
            getText(R.string.filled)
        }
        OrderStatus.PARTIALLY_FILLED.name -> {
            getText(R.string.part_filled)
        }
        OrderStatus.CANCELED.name -> {
            getText(R.string.canceled)
        }
        OrderStatus.REJECTED.name -> {
            getText(R.string.rejected)
        }
        else -> status
    }
}

fun getCachedAssetName(id: String): String? {
    return assetNameCache[id]
}

fun cacheAssetName(id: String, name: String?) {
    // Null or empty names are skipped so a blank value never replaces a name already cached.
    if (!name.isNullOrEmpty()) {
        assetNameCache[id] = name
    }
}

/**
 * Network Connected
 */
fun isNetworkConnected(): Boolean {
    // Uses activeNetworkInfo, so a missing service and no active network both count as
    // disconnected.
    if (connectivityManager != null) {
        val networkInfo = connectivityManager!!.activeNetworkInfo
        if (networkInfo != null) {
            return networkInfo.isConnected
        }
    }
    return false
}

fun addLoadMore(data: ArrayList<AdapterItem<*>>) {
    // Checks only the last element's type, so repeated calls add at most one spacer; the item
    // added is always the single shared loadMoreItem.
    if (data.lastOrNull() !is SpacerItem) {
        data.add(loadMoreItem)
    }
}

fun removeLoadMore(data: ArrayList<AdapterItem<*>>) {
    // Removes any trailing SpacerItem, not only the shared one, and does nothing on an empty list.
    if (data.lastOrNull() is SpacerItem) {
        data.removeAt(data.size - 1)
    }
}

fun Float.spToPx(): Float {
    // Adds 0.5 but does not truncate, so 14 sp at a scaled density of 3 gives 42.5 rather than a
    // whole number.
    return (this * displayMetrics.scaledDensity + 0.5f)
}

fun setLoadingDialog(dialog: LoadingDialog?) {
    // Replaces the held dialog without dismissing the old one; showLoadingDialog and
    // dismissLoadingDialog then act on this instance.
    loadingDialog = dialog
}

/**
 * 该币种首个交易对是否显示，未配置时默认显示
 */
fun cryptoTokenIdsShow(tokenId: String): Boolean {
    // Shown unless the config says otherwise: a missing config, an empty symbol list or a null
    // showStatus all yield true.
    val tokenItem = findCryptoConfig(tokenId)
    return tokenItem?.baseTokenSymbols?.firstOrNull()?.showStatus ?: true
}

/**
 * Currency symbol of the settle currency
 */
fun getCurrencySymbol(base: String, tag: String?, asn: String): String {
    // Three outcomes: no tag gives an empty string, a base other than USD gives a dollar sign, and
    // a USD base looks up a rate and returns its symbol.
    if (tag != null) {
        if (isUsd(base)) {
            // When the tag is USD the key comes from asn with every USD followed by a slash, so
            // USDJPY becomes USD/JPY; otherwise the tag is the key. A missing rate or a null
            // symbol both end in an empty string.
            findCurRate(if (tag == "USD") asn.replace("USD", "USD/", false) else tag)?.also {
                return it.symbol ?: ""
            }
        } else return "$"
    }
    return ""
}

/**
 * 小数位数
 */
fun getDecimalPlaces(text: String?): Int {
    // Counts characters after the last dot. For 1.25 the length is 4 and the dot sits at 1, so 4 -
    // 1 - 1 = 2. Without a dot lastIndexOf is -1, the count equals the length, and the check below
    // turns it into 0; null or empty text gives 2.
    return if (text.orEmpty().isNotEmpty()) {
        val it = (text?.length ?: 0) - (text?.lastIndexOf(".") ?: 0) - 1
        if (it < (text?.length ?: 0)) it else 0
    } else {
        2
    }
}

fun getDigitMergeDigits(text: String?): Int {
    // Uses only the last comma-separated entry: 0.1,0.01,0.0001 yields 0.0001 and so 4. Null text
    // passes null down and gives 2.
    return getDecimalPlaces(text?.split(",")?.lastOrNull())
}

fun getDigitsForAsset(aid: String): Int {
    // The contract symbol list is consulted only when no crypto symbol matches; a matching crypto
    // symbol with a null digitMerge yields 2 without trying the contract list.
    val asset = findCryptoSymbol(aid)
    val digitMerge = if (asset == null) findCryptoContractSymbol(aid)?.digitMerge else asset.digitMerge
    return getDigitMergeDigits(digitMerge)
}

/**
 * 涨跌三角图标
 */
fun getTrendIcon(profit: Boolean): Drawable? {
    // Calls getDrawable on each call rather than using the cached arrow icons below.
    return getDrawable(if (profit) R.drawable.icon_tri_up else R.drawable.icon_tri_down)
}

fun getArrowIcon(isUp: Boolean, isBright: Boolean = true): Drawable {
    // Returns one of the four lazily cached arrow drawables, so every caller receives the same
    // instance for a given combination.
    return if (isBright) {
        if (isUp) arrowUpIcon else arrowDownIcon
    } else {
        if (isUp) arrowUpDimIcon else arrowDownDimIcon
    }
}

fun calcPnl(isBuying: Boolean, first: Float, last: Float): Float {
    // Buys pass (last, first) to subtractFloats and sells pass (first, last), so a move from 100
    // to 110 counts in favour of a buy and against a sell.
    return if (isBuying) subtractFloats(last, first) else subtractFloats(first, last)
}

fun getOpenSide(isBuying: Boolean): String {
    // Yields the enum name string, the form getPositionLabel compares against.
    return (if (isBuying) OrderAction.BUY_OPEN else OrderAction.SELL_OPEN).name
}

fun isOpenOrCloseSide(side: String): Boolean {
    return side.containsWord("close") || side.containsWord("open")
}

fun findCurRate(s: String?): CurrencyRateResult.CurRate? {
    // Matches on settleName exactly; null when the rates are not loaded or nothing matches.
    return AppSession.curRates?.find { it.settleName == s }
}

fun showSuccess() {
    showShortToast(R.string.success)
}

/**
 * 仓位
 */
fun getPositionLabel(side: String, lvg: String): String {
    // All four texts are looked up first so the second when can tell the close labels apart by
    // value.
    val open = getText(R.string.open_long)
    val opSh = getText(R.string.open_short)
    val clos = getText(R.string.close_long)
    val clshort = getText(R.string.close_short)
    val s = when {
        // BUY_CLOSE maps to the close short text and SELL_CLOSE to the close long text; an unknown
        // side passes through unchanged.
        side == OrderAction.BUY_OPEN.name -> {
            open
        }
        side == OrderAction.BUY_CLOSE.name -> {
            clshort
        }
        side == OrderAction.SELL_OPEN.name -> {
            opSh
        }
        side == OrderAction.SELL_CLOSE.name -> {
            clos
        }
        else -> side
    }
    // Close labels are returned bare; open labels and unknown sides get the leverage suffix, so
    // BUY_OPEN with lvg 10 becomes the open long text, a bullet, 10 and the lvg_x text.
    return when (s) {
        clshort, clos -> s
        else -> s + " • " + lvg + leverageUnit
    }
}

/**
 * 是否为美元
 */
fun isUsd(currency: String?): Boolean = currency == "USD"


/**
 * 时区
 */
val timeZoneName: String
    get() {
        return try {
            // Uses the standard-time short name; a null name is turned into an exception so it
            // lands in the same fallback as any other failure.
            TimeZone.getDefault().getDisplayName(false, TimeZone.SHORT) ?: throw NullPointerException("Couldn't get time zone")
        } catch (e: Exception) {
            "GMT+08:00"
        }
    }

/**
 * 未登录时跳转登录
 */
fun ensureSessionReady(): Boolean {
    val session = AppSession.instance
    // Opens the login screen as a side effect; the login state is read again for the return value
    // rather than reused.
    if (!session.isLoggedIn()) {
        FragmentNavigator.instance.showLogin()
    }
    return session.isLoggedIn()
}

fun localizeOrderSide(side: String): String {
    // Only the string 1 means buy; any other value, an empty one included, is treated as sell.
    return if (TextUtils.equals(side, "1")) {
        getText(R.string.order_buy)
    } else {
        getText(R.string.order_sell)
    }
}

fun showLongToast(content: String) {
    showToast(content, Toast.LENGTH_LONG)
}

fun showShortToast(res: Int) {
    showToast(getText(res))
}

fun showToast(content: String, duration: Int = Toast.LENGTH_SHORT) {
    // No toast is shown while the app is in the background, so messages raised then are dropped.
    if (isAppInBackground()) return
    // Cancelling first means a new message replaces the current one instead of queueing behind it.
    toast?.cancel()
    // Created with empty text because the shared toastView set just below supplies the content.
    toast = Toast.makeText(app, "", duration)
    toast?.view = toastView
    toastView.setText(content)
    toast?.setGravity(Gravity.CENTER, 0, 0)
    toast?.show()
}

fun showStringToast(res: Int) {
    // Shows the resource text for the long duration, whereas showShortToast uses the short one.
    showLongToast(getText(res))
}

fun dpToPx(dpValue: Float): Int {
    // Adding 0.5 before toInt rounds halves up for positive values: 11 dp at density 1.5 is 16.5,
    // plus 0.5 gives 17.
    val scale = density
    return (dpValue * scale + 0.5f).toInt()
}

fun dpToPxInt(dpValue: Int): Int {
    return dpToPx(dpValue.toFloat())
}

fun copyToClipboard(s: String?) {
    // Null or empty text leaves the clipboard untouched and shows no toast.
    if (s.isNullOrEmpty()) {
        return
    }
    clipboardManager.also {
        val label = "Mex"
        val theLink = s
        it.setPrimaryClip(ClipData.newPlainText(label, theLink))
    }
    showShortToast(R.string.copy_success)
}

fun clearCurrentFocus() {
    // Does nothing before the main activity exists.
    if (app.hasMain()) {
        mainActivity.currentFocus?.clearFocus()
    }
}

/**
 * No effect until a dialog has been created or set.
 */
fun dismissLoadingDialog() = loadingDialog?.dismiss()

fun showLoadingDialog(cancelable: Boolean = true) {
    // The dialog is created for the main activity, so without one the call is ignored.
    if (!app.hasMain()) return
    if (loadingDialog == null) {
        // Created once for the main activity present at that time and reused afterwards.
        loadingDialog = LoadingDialog(mainActivity)
    }
    // Dismissing before showing lets the cancelable flag be applied anew to a dialog that may
    // already be on screen.
    loadingDialog?.dismiss()
    loadingDialog?.setCancelable(cancelable)
    loadingDialog?.show()
}

/**
 * 获取激活activity
 */
val topActivity: BaseActivity
    get() = app.splash ?: mainActivity

fun findCryptoSymbol(tokenId: String): StartUpResult.CryptoSymbol? {
    // Searches the crypto symbol list of the startup config by symbolId; null before the config is
    // loaded or when none matches.
    return AppSession.instance.getStartUpConfig()?.cryptoSymbol?.find { it.symbolId == tokenId }
}

fun findCryptoContractSymbol(tokenId: String): StartUpResult.CryptoSymbol? {
    // Same search over the contract symbol list, the fallback used by getDigitsForAsset.
    return AppSession.instance.getStartUpConfig()?.cryptoContractSymbol?.find { it.symbolId == tokenId }
}

val continueText: String
    get() = getText(R.string.cont)

/**
 * 粘贴
 */
fun pasteFromClipboard(et: EditText, isNumber: Boolean) {
    var string = ""
    val ss = clipboardManager.primaryClip
    // Only the first clip item is read; a clip with no items or no text leaves string empty, which
    // ends the call.
    if ((ss?.itemCount ?: 0) > 0) {
        string = clipboardManager.primaryClip?.getItemAt(0)?.text?.toString().orEmpty()
    }
    if (string.isEmpty()) return
    if (isNumber) {
        try {//判断粘贴过来的数据是否是数字
            // Numeric mode accepts only text that parses as an Int, so 1.5 or a value beyond the
            // Int range is ignored without feedback.
            string.toInt()
        } catch (e: Exception) {
            //粘贴过来的不是数字
            return
        }
    }
    et.setText(string)
    // Places the cursor after the pasted text.
    et.setSelection(string.length)
}

val currentFragment: BaseFragment?
    get() = FragmentUtil.top

fun getDrawable(id: Int): Drawable? {
    return ContextCompat.getDrawable(app, id)
}

val mainActivity: MainActivity
    get() = app.activity

fun postDelayed2(runnable: Runnable, delay: Long = 0) {
    // Removing first means posting the same runnable again restarts its delay instead of running
    // it twice.
    removeCallback(runnable)
    AppSession.instance.getMainHandler().postDelayed(runnable, delay)
}

fun removeCallback(runnable: Runnable) {
    AppSession.instance.getMainHandler().removeCallbacks(runnable)
}

fun postEvent(event: Any) {
    // Posts on the default EventBus instance, so subscribers must be registered there.
    EventBus.getDefault().post(event)
}

/**
 * Built from the device locale, not from the app's chosen language; an empty country leaves a
 * trailing dash, as in en-.
 */
val localeTag: String
    get() = systemLocale.language + "-" + systemLocale.country

fun handleResponse(response: Response, isBool: Boolean = false): Boolean {
    // Messages are only surfaced when msg is non-empty. Code 90001 gets a dialog; other codes get
    // a long toast unless listed in silentErrorCodes or an alert is already showing.
    if (!response.msg.isNullOrEmpty()) {
        if (response.code == 90001) {
            showMessageDialog(response.msg!!)
        } else if (!silentErrorCodes.contains(response.code) && !AppUtils.instance.isAlertShowing()) {
            showLongToast(response.msg!!)
        }
    }
    // True only for code 1 with isBool false; with isBool true every response returns false.
    // Because 1 is a silent code, a success message is never toasted.
    return response.code == 1 && !isBool
}

fun showMessageDialog(msg: String) {
    AlertDialogView().also {
        it.setContent(msg)
        it.setRightButtonText("OK")
        it.hideLeftButton()
        // Dismissing the dialog finishes its owner activity when one is set.
        it.setOnDismissListener { _ ->
            it.ownerActivity?.finish()
        }
    }.show()
}

fun isAppInBackground(): Boolean {
    return app.isBackground
}

val app: APP
    get() = APP.INSTANCE

fun getQuoteToken(symbolId: String, quoteTokenId: String): String {
    // Symbols ending in -SWAP or -REV are quoted in USDT regardless of quoteTokenId.
    return if (symbolId.endsWith("-SWAP") || symbolId.endsWith("-REV")) "USDT" else quoteTokenId
}

fun localizeAccountName(acc: String): String {
    // Each branch uses equalsWord; an unmatched name is returned as given.
    return when {
        acc.equalsWord("Crypto") -> {
            getText(R.string.acc_crypto)
        }
        acc.equalsWord("Crypto Contract") -> {
            getText(R.string.acc_contract)
        }
        acc.equalsWord("Crypto Collateral") -> {
            getText(R.string.acc_finance)
        }
        acc.equalsWord("System") -> {
            getText(R.string.acc_system)
        }

        else -> acc
    }
}

fun localizeSide(side: String): String {
    // Matches exact strings from positionLabels by index; anything else is returned unchanged.
    return when (side) {
        positionLabels[0] -> {
            getText(R.string.open_long)
        }
        positionLabels[1] -> {
            getText(R.string.open_short)
        }
        positionLabels[2] -> {
            getText(R.string.close_long)
        }
        positionLabels[3] -> {
            getText(R.string.close_short)
        }

        else -> side
    }
}

fun getColorByDirection(isBuying: Boolean): Int {
    return if (isBuying) upColor else downColor
}

val helpUrl: String
    get() {
        // Only a value present in supportedLocales matches: zh-TW gives index 2 and the help
        // locale zh-tw. Anything else gives -1 and falls back to the first entry.
        val localeIndex = supportedLocales.indexOf(AppSession.instance.getLanguage())
        val locale =
            if (localeIndex >= 0 && localeIndex <= helpLocales.lastIndex) helpLocales[localeIndex] else helpLocales[0]
        return "https://support.tradeapp.example/hc/$locale"
    }

val leverageUnit: String
    get() = getText(R.string.lvg_x)

fun getCryptoSideText(side: String): String {
    // Any side without buy in it, an empty one included, gets the sell text.
    return if (side.containsWord("buy")) getText(R.string.crypto_buy) else getText(R.string.crypto_sell)
}

/**
 * Read from Resources.getSystem, so it reflects the device setting rather than any locale the app
 * applies to its own resources.
 */
val systemLocale: Locale
    get() = ConfigurationCompat.getLocales(Resources.getSystem().configuration)[0]!!

fun localizeFlowType(key: String): String {
    return when {
        // Checks run in order and the first match wins; an unmatched key is returned as given.
        key.equalsWord("Convert") -> {
            getText(R.string.convert)
        }
        key.equalsWord("Transfer in") -> {
            getText(R.string.flow_transfer_in)
        }
        key.equalsWord("Transfer out") -> {
            getText(R.string.flow_transfer_out)
        }
        key.equalsWord("Deposit") -> {
            getText(R.string.deposit)
        }
        key.equalsWord("Withdraw") -> {
            getText(R.string.withdraw)
        }
        key.equalsWord("Profit") -> {
            getText(R.string.profit)
        }
        key.equalsWord("Unlock bonus") -> {
            getText(R.string.flow_unlock_bonus)
        }
        key.equalsWord("Loss") -> {
            getText(R.string.flow_loss)
        }
        key.equalsWord("Referral") -> {
            getText(R.string.flow_referral)
        }
        key.equalsWord("Profit and loss") -> {
            getText(R.string.flow_profit_and_loss)
        }
        key.equalsWord("Fees") -> {
            getText(R.string.fee)
        }
        key.equalsWord("Funding Cost") -> {
            getText(R.string.flow_funding_cost)
        }
        key.equalsWord("Airdrop") -> {
            getText(R.string.flow_air_drop)
        }
        key.equalsWord("Successful") -> {
            getText(R.string.flow_succ)
        }
        key.equalsWord("Fail") -> {
            getText(R.string.flow_fail)
        }
        key.equalsWord("Referral Total") -> {
            getText(R.string.total_referral)
        }
        key.equalsWord("Reset") -> {
            getText(R.string.flow_reset)
        }

        else -> key
    }
}

fun localizeMiningType(type: Int): String {
    // Types 1 to 8 have their own text; every other value, including 0 and negatives, uses the
    // other text.
    return when (type) {
        1 -> getText(R.string.mining_od_type_1)
        2 -> getText(R.string.mining_od_type_2)
        3 -> getText(R.string.mining_od_type_3)
        4 -> getText(R.string.mining_od_type_4)
        5 -> getText(R.string.mining_od_type_5)
        6 -> getText(R.string.mining_od_type_6)
        7 -> getText(R.string.mining_od_type_7)
        8 -> getText(R.string.mining_od_type_8)
        else -> getText(R.string.mining_od_type_other)
    }
}

fun localizeFlowKey(key: String): String {
    // The same ordered match as localizeFlowType over detail keys; Successful, Fail and Referral
    // Total appear in both.
    return when {
        key.equalsWord("to") -> {
            getText(R.string.flow_to)
        }
        key.equalsWord("from") -> {
            getText(R.string.flow_from)
        }
        key.equalsWord("loss-total") -> {
            getText(R.string.flow_loss_total)
        }
        key.equalsWord("loss-unpay") -> {
            getText(R.string.flow_loss_unpay)
        }
        key.equalsWord("order") -> {
            getText(R.string.flow_order)
        }
        key.equalsWord("from-address") -> {
            getText(R.string.sending_address)
        }
        key.equalsWord("to-address") -> {
            getText(R.string.receiving_address)
        }
        key.equalsWord("fee") -> {
            getText(R.string.fee)
        }
        key.equalsWord("fill") -> {
            getText(R.string.flow_fill)
        }
        key.equalsWord("rate") -> {
            getText(R.string.rate)
        }
        key.equalsWord("value") -> {
            getText(R.string.flow_value)
        }
        key.equalsWord("convert") -> {
            getText(R.string.convert)
        }
        key.equalsWord("position") -> {
            getText(R.string.flow_position)
        }
        key.equalsWord("Successful") -> {
            getText(R.string.flow_succ)
        }
        key.equalsWord("Fail") -> {
            getText(R.string.flow_fail)
        }
        key.equalsWord("Referral Total") -> {
            getText(R.string.total_referral)
        }
        key.equalsWord("email") -> {
            getText(R.string.flow_invitee)
        }
        key.equalsWord("Pending") -> {
            getText(R.string.flow_pending)
        }
        key.equalsWord("Under express review") -> {
            getText(R.string.flow_express_review)
        }
        key.equalsWord("declined") -> {
            getText(R.string.flow_declined)
        }

        else -> key
    }
}

fun localizeCategory(key: String): String {
    return when {
        key.equalsWord("Technology") -> {
            getText(R.string.tab_technology)
        }
        key.equalsWord("Popular") -> {
            getText(R.string.tab_popular)
        }
        key.equalsWord("Consumer Services") -> {
            getText(R.string.tab_consumer)
        }
        key.equalsWord("Financial") -> {
            getText(R.string.tab_financial)
        }
        key.equalsWord("COVID-19") -> {
            getText(R.string.tab_covid_19)
        }
        key.equalsWord("Healthcare") -> {
            getText(R.string.tab_healthcare)
        }
        key.equalsWord("China") -> {
            getText(R.string.tab_china)
        }
        key.equalsWord("Index") -> {
            getText(R.string.tab_index)
        }
        key.equalsWord("Commodity") -> {
            getText(R.string.tab_commodity)
        }
        key.equalsWord("Forex") -> {
            getText(R.string.tab_forex)
        }
        key.equalsWord("Stock") -> {
            getText(R.string.tab_stock)
        }
        // The only containsWord check in this list, so any key containing Future hits this branch,
        // and it is tested before the Crypto entries below.
        key.containsWord("Future") -> {
            getText(R.string.tab_futures)
        }
        key.equalsWord("Crypto") -> {
            getText(R.string.tab_crypto)
        }
        key.equalsWord("Crypto contract") -> {
            getText(R.string.tab_crypto_contract)
        }
        key.equalsWord("NYSE") -> {
            getText(R.string.tab_nyse)
        }
        key.equalsWord("NASDAQ") -> {
            getText(R.string.tab_nasdaq)
        }

        else -> key
    }
}

fun localizeMarketTab(key: String): String {
    // Unmatched tab keys are returned as given.
    return when {
        key.equalsWord("Global") -> {
            getText(R.string.tab_global)
        }
        key.equalsWord("US") -> {
            getText(R.string.tab_us)
        }
        key.equalsWord("Crypto") -> {
            getText(R.string.tab_crypto)
        }
        key.equalsWord("Crypto contract") -> {
            getText(R.string.tab_crypto_contract)
        }
        key.equalsWord("Index") -> {
            getText(R.string.tab_index)
        }
        key.equalsWord("Commodity") -> {
            getText(R.string.tab_commodity)
        }
        key.equalsWord("Forex") -> {
            getText(R.string.tab_forex)
        }
        key.equalsWord("Hot") -> {
            getText(R.string.tab_hot)
        }
        key.equalsWord("ETF") -> {
            getText(R.string.tab_etf)
        }
        key.equalsWord("Asia") -> {
            getText(R.string.tab_asia)
        }
        key.equalsWord("Europe") -> {
            getText(R.string.tab_europe)
        }
        key.equalsWord("Frankfurt") -> {
            getText(R.string.tab_frankfurt)
        }
        key.equalsWord("HKEX") -> {
            getText(R.string.tab_hkex)
        }

        else -> key
    }
}

fun localizeWeekday(day: String): String {
    // Exact three-letter English abbreviations only; other forms pass through unchanged.
    return when (day) {
        "Mon" -> {
            getText(R.string.trading_mon)
        }
        "Tue" -> {
            getText(R.string.trading_tue)
        }
        "Wed" -> {
            getText(R.string.trading_wed)
        }
        "Thu" -> {
            getText(R.string.trading_thu)
        }
        "Fri" -> {
            getText(R.string.trading_fri)
        }
        "Sat" -> {
            getText(R.string.trading_sat)
        }
        "Sun" -> {
            getText(R.string.trading_sun)
        }

        else -> day
    }
}

fun localizeOrderType(type: String): String {
    // Anything without market, an empty string included, is labelled as a limit order.
    return if (type.containsWord("market")) getText(R.string.market) else getText(R.string.limit)
}

fun localizeUnit(text: String?): String {
    return when {
        // Null or empty yields an empty string before any index lookup; lots and lot share the
        // same lot text.
        text.isNullOrEmpty() -> ""
        text.equalsWord(unitNames[0]) -> {
            getText(R.string.unit_lot)
        }
        text.equalsWord(unitNames[1]) -> {
            getText(R.string.unit_lot)
        }
        text.equalsWord(unitNames[2]) -> {
            getText(R.string.unit_share)
        }

        text.equalsWord(unitNames[3]) -> {
            getText(R.string.unit_oz)
        }

        text.equalsWord(unitNames[4]) -> {
            getText(R.string.unit_barrel)
        }

        text.equalsWord(unitNames[5]) -> {
            getText(R.string.unit_contract)
        }

        else -> text
    }
}

fun showKeyboard() {
    if (inputMethodManager == null) return
    // With no focused view a new, unattached View is used.
    val view = mainActivity.currentFocus ?: View(mainActivity)
    inputMethodManager?.showSoftInput(view, InputMethodManager.SHOW_FORCED)
}

fun hideKeyboard() {
    if (inputMethodManager == null) return
    val view = mainActivity.currentFocus ?: View(mainActivity)
    inputMethodManager?.hideSoftInputFromWindow(view.windowToken, 0)
}

fun fromHtml2(html: String): Spanned {
    // FROM_HTML_MODE_LEGACY on API 24 and above; older devices use the single-argument call.
    return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
        Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY)
    } else {
        Html.fromHtml(html)
    }
}

// The Java-style getter form in which many callers read the values above.
@JvmName("cacheDirectoryValue") fun getCacheDirectory() = cacheDirectory
@JvmName("navBarHeightValue") fun getNavBarHeight() = navBarHeight
@JvmName("tabBarHeightValue") fun getTabBarHeight() = tabBarHeight
@JvmName("contentHeightValue") fun getContentHeight() = contentHeight
@JvmName("screenHeightValue") fun getScreenHeight() = screenHeight
@JvmName("textScaleValue") fun getTextScale() = textScale
@JvmName("baseUrlValue") fun getBaseUrl() = baseUrl
@JvmName("privacyUrlValue") fun getPrivacyUrl() = privacyUrl
@JvmName("deviceIdValue") fun getDeviceId() = deviceId
@JvmName("serverUrlValue") fun getServerUrl() = serverUrl
@JvmName("channelNameValue") fun getChannelName() = channelName
@JvmName("actionBarHeightValue") fun getActionBarHeight() = actionBarHeight
@JvmName("upColorValue") fun getUpColor() = upColor
@JvmName("downColorValue") fun getDownColor() = downColor
@JvmName("accentColorValue") fun getAccentColor() = accentColor
@JvmName("placeholderIconValue") fun getPlaceholderIcon() = placeholderIcon
@JvmName("inputFiltersValue") fun getInputFilters() = inputFilters
@JvmName("accountNamesValue") fun getAccountNames() = accountNames
@JvmName("localeCodesValue") fun getLocaleCodes() = localeCodes
@JvmName("saltValue") fun getSalt() = salt
@JvmName("topActivityValue") fun getTopActivity() = topActivity
@JvmName("continueTextValue") fun getContinueText() = continueText
@JvmName("mainActivityValue") fun getMainActivity() = mainActivity
@JvmName("localeTagValue") fun getLocaleTag() = localeTag
@JvmName("appValue") fun getApp() = app
@JvmName("helpUrlValue") fun getHelpUrl() = helpUrl
@JvmName("leverageUnitValue") fun getLeverageUnit() = leverageUnit
@JvmName("systemLocaleValue") fun getSystemLocale() = systemLocale
@JvmName("currentFragmentValue") fun getCurrentFragment() = currentFragment

// Other names under which many callers use the members above.
fun getString(resId: Int) = getText(resId)
/**
 * These aliases call through and keep the target's defaults.
 */
fun showLoading(cancelable: Boolean = true) = showLoadingDialog(cancelable)
fun showSuccessToast() = showSuccess()
fun postDelayed(runnable: Runnable, delay: Long = 0) = postDelayed2(runnable, delay)
fun runDelayed(runnable: Runnable, delay: Long) = postDelayed2(runnable, delay)
/**
 * All four throttle aliases share lastClickTimes with isThrottled and use its 700 ms default, so
 * the same key throttles across all of them.
 */
fun isFastClick(key: String) = isThrottled(key)
fun isIgnoredFragment(key: String) = isThrottled(key)
fun isRapidClick(key: String) = isThrottled(key)
fun shouldSkip(key: String) = isThrottled(key)
/**
 * The property getter would compile to the same JVM name as the isAppInBackground function, hence
 * the renamed getter.
 */
@get:JvmName("appInBackgroundValue") val isAppInBackground get() = isAppInBackground()
/**
 * Extension functions compile to static methods taking the receiver as first argument, so
 * Int.getText would clash with getText(Int) without its own JVM name; the same holds for the other
 * extensions below.
 */
@JvmName("textOf") fun Int.getText() = getText(this)
@JvmName("dpToPxIntOf") fun Int.dpToPxInt() = dpToPxInt(this)
@JvmName("drawableOf") fun Int.getDrawable() = getDrawable(this)
@JvmName("handleResponseOf") fun Response.handleResponse(isBool: Boolean = false) = handleResponse(this, isBool)
@JvmName("fromHtml2Of") fun String.fromHtml2() = fromHtml2(this)

/**
 * Account type ids of the spot, contract and finance accounts: TradeConstants.accountTypes
 * in accountNames order.
 */
fun getSpotAccountType() = TradeConstants.accountTypes[0]
fun getContractAccountType() = TradeConstants.accountTypes[1]
fun getFinanceAccountType() = TradeConstants.accountTypes[2]

/** Clears the new-version mark, so the next update check sets it afresh. */
fun resetUpdateCheck() {
    AppSession.isReady = false
}

fun permissionDeniedTip() = getText(R.string.alert_perm_denied)
}
