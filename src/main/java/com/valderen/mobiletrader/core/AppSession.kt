/*
 * Holds the app-wide session as one singleton: the signed-in user mirrored from Prefs, the chosen
 * environment (online, test, pre, expe or demo), the API and WebSocket addresses derived from it,
 * and account data that is loaded on demand. saveLogin writes the credentials to Prefs and reloads
 * the user from them, and logout clears both. Environment changes go through the demoMode and
 * expeMode setters, which rewrite key_env and key_env_pre and then recompute the endpoints. The
 * switchTo* methods then call clearAccountState, which closes both sockets and has DataLoader
 * fetch everything again.
 */
package com.valderen.mobiletrader.core

import android.os.Handler
import android.os.Looper
import android.widget.TextView
import com.valderen.mobiletrader.R
import com.valderen.mobiletrader.core.TradeConstants.Environment2
import com.valderen.mobiletrader.common.AppUiHelper
import com.valderen.mobiletrader.common.parseFloat
import com.valderen.mobiletrader.request.WebSocketManager
import com.valderen.mobiletrader.request.WebSocketManager2
import com.valderen.mobiletrader.event.AccountResetEvent
import com.valderen.mobiletrader.event.LoginEvent
import com.valderen.mobiletrader.event.OperationResult
import com.valderen.mobiletrader.network.model.AccountInfo
import com.valderen.mobiletrader.network.model.FinanceHeader
import com.valderen.mobiletrader.network.model.Rate
import com.valderen.mobiletrader.network.model.User
import com.valderen.mobiletrader.network.result.BannerResult
import com.valderen.mobiletrader.network.result.CoinAddressResult
import com.valderen.mobiletrader.network.result.CurrencyRateResult
import com.valderen.mobiletrader.network.result.StartUpResult
import com.valderen.mobiletrader.network.result.VerifyProgressResult
import com.valderen.mobiletrader.util.HashUtils
import com.valderen.mobiletrader.util.Prefs
import com.google.firebase.analytics.ktx.analytics
import com.google.firebase.ktx.Firebase
import io.branch.referral.Branch
import io.branch.referral.util.BRANCH_STANDARD_EVENT
import io.branch.referral.util.BranchEvent
import javax.crypto.Cipher

/** 全局应用状态。 */
object AppSession {

    /** Callers written Java-style reach this object as AppSession.instance. */
    val instance: AppSession get() = this

    val activityPaths = listOf(
        "/rest/v1/getAllActivity",
        "/rest/v1/signActivity",
        "/rest/v1/getAllActivityRank",
        "/rest/v1/getUserActivityRank"
    )

    val scale = 1f
    /**
     * Created on first use and bound to the main looper. markKilled drops every pending callback
     * and message on it.
     */
    val mainHandler by lazy { Handler(Looper.getMainLooper()) }

    private val emailPattern =
        "[\\w.\\-]+@([\\w\\-]+\\.)+[\\w\\-]+".toRegex()
    fun isValidEmail(email: String) = emailPattern.matches(email)

    /**
     * The length check is inclusive, so 6 and 12 characters both pass. Only the space character is
     * rejected; "abc 123" fails.
     */
    fun isValidPassword(pwd: String) = pwd.length in 6..12 && !pwd.contains(" ")

    fun isValidStrongPassword(pwd: String) = pwd.length in 8..32 && !pwd.contains(" ")

    var killed = false

    var startUpConfig: StartUpResult.StartUpConfig? = null

    /**
     * If nothing is stored yet, this returns the current time.
     */
    fun getBsTime(): Long = Prefs.getLong2("key_bs_time", System.currentTimeMillis())
    fun setBsTime(time: Long) = Prefs.putLong2("key_bs_time", time)
    /**
     * The JvmName annotations keep this property's JVM accessors from clashing with getBsTime and
     * setBsTime above.
     */
    @get:JvmName("bsTimeValue") @set:JvmName("bsTimeSet")
    var bsTime: Long get() = getBsTime()
        set(value) { setBsTime(value) }

    /** Set when the update check finds a newer version. */
    var isReady = false

    /**
     * isTestMode always returns false, so this gives ONLINE's name.
     */
    fun getDefaultEnvName(): String {
        return if (isTestMode()) {
            Environment2.TEST.name
        } else {
            Environment2.ONLINE.name
        }
    }

    /**
     * Each of these reads Prefs again through currentEnvName on every access.
     */
    val isTestEnv get() = currentEnvName() == Environment2.TEST.name
    val isPreEnv get() = currentEnvName() == Environment2.PRE.name
    val isExpeEnv get() = currentEnvName() == Environment2.EXPE.name
    val isDemoEnv get() = currentEnvName() == Environment2.DEMO.name

    var clientId: String? = null

    var verifyProgress: VerifyProgressResult.VerifyProgress? = null
    var coinAddresses: List<CoinAddressResult.Address>? = null
    var banners = BannerResult.Banners()

    var cipher: Cipher? = null

    // ── 用户 ────────────────────────────────────────────────────────────────

    var user = User()
        /**
         * Only this object replaces user; logout and markKilled swap in a fresh User.
         */
        private set

    /**
     * Mutates the current User instead of making a new one, so fields that are not stored here,
     * such as balances, keep their values. Missing strings become "" and a missing registered flag
     * becomes false.
     */
    fun loadUserFromPrefs() {
        user.email = Prefs.getString2("key_email") ?: ""
        user.ema_xx_il = Prefs.getString2("key_email3") ?: ""
        user.userId = Prefs.getString2("key_userId") ?: ""
        user.token = Prefs.getString2("key_token") ?: ""
        user.registered = Prefs.getBoolean2("key_has_account", false)
    }

    /**
     * Empties the three addresses so that the next getter call runs updateEndpoints again, and
     * only then logs out and resets the account state.
     */
    fun resetCachedEndpoints() {
        apiBaseUrl = ""
        wsUrl = ""
        quoteWsUrl = ""
        logout(OperationResult())
        clearAccountState()
    }

    // 退出登录
    fun logout(event: OperationResult) {
        // Returns early only when both the Prefs login flag and the in-memory token are absent. A
        // leftover token alone still goes through the full cleanup.
        if (!isLoggedIn && user.token.isNullOrEmpty()) {
            DataLoader.ensureLoggedInUser(null)
            return
        }
        // Turning demoMode and expeMode off below restores key_env from key_env_pre if the current
        // env is DEMO or EXPE, and recomputes the endpoints.
        user = User()
        Prefs.putString2("key_userId", "")
        Prefs.putString2("key_email", "")
        Prefs.putString2("key_email3", "")
        Prefs.putString2("key_token", "")
        Prefs.putBoolean2("key_is_login", false)
        Branch.getInstance().logout()
        startUpConfig?.shareUrl = null
        contractAccountInfo = null
        spotAccountInfo = null
        financeAccountInfo = null
        demoMode = false
        expeMode = false
        clearTempCredentials()
        // Posted after every field is cleared, so listeners already see the logged-out state.
        AppUiHelper.postEvent(event)
        DataLoader.ensureLoggedInUser(null)
    }

    /**
     * Each setter also writes "" to Prefs, so the lazy getters find nothing to reload.
     */
    fun clearTempCredentials() {
        demoUserId = ""
        demoToken = ""
        expeUserId = ""
        expeToken = ""
    }

    fun hasMarginLevel(): Boolean {
        return parseMarginLevel() > 0F
    }

    /**
     * Strips ">" and "%" before parsing, so ">150%" becomes 150 and hasMarginLevel is then true.
     */
    private fun parseMarginLevel(): Float {
        return parseFloat(
                    user.marginLevel.replace(">", "")
                    .replace("%", ""))
    }

    // 标记应用挂了
    fun markKilled() {
        // Prefs are left untouched here, so loadUserFromPrefs can rebuild the user from them
        // later.
        AppUiHelper.getApp().killed = true
        startUpConfig?.shareUrl = null
        mainHandler.removeCallbacksAndMessages(null)
        user = User()
    }

    // ── 登录状态 ────────────────────────────────────────────────────────────

    val isLoggedIn: Boolean get() = Prefs.getBoolean2("key_is_login", false)

    /**
     * Persists the credentials first, because loadUserFromPrefs below refills the user from
     * exactly these keys. key_email3 and key_has_account are not written here and keep their
     * stored values.
     */
    fun saveLogin(account: User) {
        Prefs.putString2("key_email", account.email ?: "")
        Prefs.putString2("key_userId", account.userId ?: "")
        Prefs.putString2("key_token", account.token ?: "")
        Prefs.putBoolean2("key_is_login", true)
        // The hash of the email plus a salt, not the raw email, becomes the identity for Branch
        // and analytics.
        val branchToken = HashUtils.hash(account.email + "IDENTITY_SALT")
        Branch.getInstance().setIdentity(branchToken)
        BranchEvent(BRANCH_STANDARD_EVENT.LOGIN).logEvent(AppUiHelper.getApp())
        Firebase.analytics.setUserId(branchToken)
        loadUserFromPrefs()
        // rewardAmt is not stored in Prefs, so it is copied over from the account directly.
        user.rewardAmt = account.rewardAmt
        DataLoader.loadInitialData()
        AppUiHelper.postEvent(LoginEvent())
        // Re-arms postError so that the first error after this login can log out again.
        errorReported = false
    }

    // ── 错误上报（防重复报警） ──────────────────────────────────────────────

    var errorReported = false
    /**
     * Only the first call logs out; later calls do nothing until saveLogin clears the flag.
     */
    fun postError(code: Int, msg: String) {
        if (!errorReported) {
            logout(OperationResult(true, code, msg))
            errorReported = true
        }
    }

    // ── 配置开关 ────────────────────────────────────────────────────────────

    fun isTestMode() = false

    /**
     * Defaults to isTestMode(), which is false.
     */
    fun isLogEnabled() = Prefs.getBoolean2("key_log_enabled", isTestMode())

    // ── 环境（正式 / 测试 / Demo）──────────────────────────────────────────

    /** 当前是否在 Demo 演练账户模式。开启时切换至 DEMO 环境，关闭时还原。 */
    var demoMode: Boolean = false
        set(value) {
            // On enabling, the current env is saved to key_env_pre so it can be restored. That is
            // skipped while logged in under EXPE, since key_env_pre already holds the env saved
            // when expe was enabled. Example: ONLINE → key_env_pre=ONLINE, key_env=DEMO; turning
            // it off sets key_env back to ONLINE. Turning it off while not in DEMO changes nothing
            // except re-running updateEndpoints.
            if (value) {
                if (!isExpeLoggedIn) {
                    Prefs.putString2("key_env_pre", if (isDemoEnv) getDefaultEnvName() else currentEnvName())
                }
                Prefs.putString2("key_env", Environment2.DEMO.name)
            } else if (isDemoEnv) {
                Prefs.putString2("key_env", resolvePreEnv())
            }
            updateEndpoints()
            field = value
        }

    /**
     * This mirrors demoMode with EXPE in place of DEMO and skips the save while logged in under
     * DEMO.
     */
    var expeMode: Boolean = false
        set(value) {
            if (value) {
                if (!isDemoLoggedIn) {
                    Prefs.putString2("key_env_pre", if (isExpeEnv) getDefaultEnvName() else currentEnvName())
                }
                Prefs.putString2("key_env", Environment2.EXPE.name)
            } else if (isExpeEnv) {
                Prefs.putString2("key_env", resolvePreEnv())
            }
            updateEndpoints()
            field = value
        }

    /**
     * The mode is set first so that the endpoints already point at DEMO when clearAccountState
     * restarts DataLoader.
     */
    fun switchToDemo() {
        demoMode = true
        clearAccountState()
        AppUiHelper.showToast(AppUiHelper.getString(R.string.switch_demo_suc))
    }

    fun switchToExpe() {
        expeMode = true
        clearAccountState()
        AppUiHelper.showToast(AppUiHelper.getString(R.string.switch_expe_suc))
    }

    /**
     * Each setter restores the env only if the current env is its own, so this works from either
     * mode.
     */
    fun switchToReal() {
        demoMode = false
        expeMode = false
        clearAccountState()
        AppUiHelper.showToast(AppUiHelper.getString(R.string.switch_real_suc))
    }

    /** Demo 关闭后应恢复的环境（非 DEMO / EXPE 的合法值） */
    private fun resolvePreEnv(): String {
        // Falls back to the default env when nothing is saved or when the saved value is DEMO or
        // EXPE, so it never returns those two.
        val saved = Prefs.getString2("key_env_pre")
        return if (saved.isNullOrEmpty()
            || saved == Environment2.DEMO.name
            || saved == Environment2.EXPE.name
        ) {
            getDefaultEnvName()
        } else saved
    }

    /** Demo 账户 ID / token（持久化） */
    var demoUserId: String = ""
        set(value) { Prefs.putString2("key_userId_demo", value); field = value }
        get() {
            // A stored empty string means Prefs is read again on every access.
            if (field.isEmpty()) field = Prefs.getString2("key_userId_demo") ?: ""
            return field
        }

    var demoToken: String = ""
        set(value) { Prefs.putString2("key_token_demo", value); field = value }
        get() {
            if (field.isEmpty()) field = Prefs.getString2("key_token_demo") ?: ""
            return field
        }

    val isDemoLoggedIn get() = isLoggedIn && isDemoEnv

    var demoApis: List<String>? = null
        get() {
            // Reloads when the list is null or empty. A stored "" splits into [""], a one-element
            // list, which is then cached. "a,b" gives ["a","b"].
            if (field.isNullOrEmpty()) {
                val s = Prefs.getString2("key_apis_demo") ?: ""
                field = s.split(",")
            }
            return field
        }
        set(value) {
            // A null list is stored as "".
            val s = value?.joinToString(",") ?: ""
            Prefs.putString2("key_apis_demo", s)
            field = value
        }

    var expeUserId: String = ""
        set(value) { Prefs.putString2("key_userId_exp", value); field = value }
        get() {
            if (field.isEmpty()) field = Prefs.getString2("key_userId_exp") ?: ""
            return field
        }

    var expeToken: String = ""
        set(value) { Prefs.putString2("key_token_exp", value); field = value }
        get() {
            if (field.isEmpty()) field = Prefs.getString2("key_token_exp") ?: ""
            return field
        }

    val isExpeLoggedIn get() = isLoggedIn && isExpeEnv

    /**
     * `or` does not short-circuit, so both checks read Prefs.
     */
    val hasDemoOrExpeLogin get() = isDemoLoggedIn or isExpeLoggedIn

    var expeApis: List<String>? = null
        get() {
            if (field.isNullOrEmpty()) {
                val s = Prefs.getString2("key_apis_exp") ?: ""
                field = s.split(",")
            }
            return field
        }
        set(value) {
            val s = value?.joinToString(",") ?: ""
            Prefs.putString2("key_apis_exp", s)
            field = value
        }

    var curRates: List<CurrencyRateResult.CurRate>? = null

    var sortMode: Int = -1

    val rates: List<Rate>? = null

    /**
     * Falls back to the default env name when key_env is unset.
     */
    fun currentEnvName(): String = Prefs.getString2("key_env") ?: getDefaultEnvName()

    private fun resolveApiHost(): String {
        // Demo and expe use the test API host only when the env saved before entering them is
        // TEST; every other case uses the production host.
        return if (resolvePreEnv() == Environment2.TEST.name) {
            "https://testapi.trader.example"
        } else {
            "https://api.trader.example"
        }
    }

    // 更新主域名
    @Synchronized
    private fun updateEndpoints() {
        // Marked @Synchronized so that concurrent getter calls do not interleave these writes. The
        // quote socket address is the same in every env.
        quoteWsUrl = "wss://ws.quotes.example/openapi/quote/ws/v1"
        val env = currentEnvName()
        // Any unknown or ONLINE name falls to the else branch.
        when (env) {
            Environment2.TEST.name -> {
                apiBaseUrl = "https://testapi.trader.example"
                wsUrl = "wss://testws.trader.example/ws/v1"
            }
            Environment2.PRE.name -> {
                apiBaseUrl = "https://betaapi.trader.example"
                wsUrl = "wss://betaws.trader.example/ws/v1"
            }
            Environment2.EXPE.name -> {
                apiBaseUrl = resolveApiHost()
                wsUrl = "wss://expws.trader.example/ws/v1"
            }
            Environment2.DEMO.name -> {
                apiBaseUrl = resolveApiHost()
                wsUrl = "wss://apws.trader.example/ws/v1"
            }
            else -> {
                apiBaseUrl = "https://api.trader.example"
                wsUrl = "wss://ws.trader.example/ws/v1"
            }
        }
        // Each address is passed through serverUrl last, so a configured local server overrides
        // every env.
        apiBaseUrl = serverUrl(apiBaseUrl)
        wsUrl = serverUrl(wsUrl)
        quoteWsUrl = serverUrl(quoteWsUrl)
    }

    /**
     * An empty value makes the getter recompute all three addresses. The setter is private, so
     * only updateEndpoints and resetCachedEndpoints write these.
     */
    var apiBaseUrl = ""
        get() {
            if (field.isEmpty()) updateEndpoints()
            return field
        }
        private set

    var quoteWsUrl = ""
        get() {
            if (field.isEmpty()) updateEndpoints()
            return field
        }
        private set

    var wsUrl = ""
        get() {
            if (field.isEmpty()) updateEndpoints()
            return field
        }
        private set

    // ── 语言 ────────────────────────────────────────────────────────────────

    var language = ""
        get() {
            // Tries the saved language, then the locale tag, then the first locale code, and
            // caches the first non-empty result.
            if (field.isEmpty()) {
                field = Prefs.getString2("key_set_language") ?: ""
            }
            if (field.isEmpty()) {
                field = AppUiHelper.getLocaleTag()
            }
            if (field.isEmpty()) {
                field = AppUiHelper.getLocaleCodes()[0]
            }
            return field
        }
        set(value) {
            // Empty values are ignored, so this setter cannot clear the saved language.
            if (value.isNotEmpty()) {
                field = value
                Prefs.putString2("key_set_language", value)
            }
        }

    // ── 账户数据 ────────────────────────────────────────────────────────────

    var contractAccountInfo: AccountInfo? = null
        get() {
            // A null value asks DataLoader to select the account, then the getter returns the
            // field as it stands after that call, which may still be null.
            if (field == null) DataLoader.onAccountSelected(AppUiHelper.getContractAccountType())
            return field
        }

    var spotAccountInfo: AccountInfo? = null
        get() {
            if (field == null) DataLoader.onAccountSelected(AppUiHelper.getSpotAccountType())
            return field
        }

    var financeAccountInfo: AccountInfo? = null
        get() {
            if (field == null) DataLoader.onAccountSelected(AppUiHelper.getFinanceAccountType())
            return field
        }

    var financeHeader: FinanceHeader? = null
        get() {
            // The getter triggers DataLoader.loadAccountFinance when the field is null.
            if (field == null) DataLoader.loadAccountFinance()
            return field
        }

    /**
     * Assigning null through these setters does not trigger a load; only the getters do.
     */
    private fun clearAccountState() {
        spotAccountInfo = null
        contractAccountInfo = null
        financeAccountInfo = null
        financeHeader = null
        // Both socket managers are closed before DataLoader restarts, so new connections use the
        // current endpoints.
        WebSocketManager2.close()
        WebSocketManager.close()
        user.totalBalance = 0f
        user.availableMargin = 0f
        user.marginLevel = ""
        user.dataGot = false
        AppUiHelper.postEvent(AccountResetEvent())
        // Refresh times are reset before onStart, then the finance load runs.
        DataLoader.resetRefreshTimes()
        DataLoader.onStart()
        DataLoader.loadAccountFinance()
    }

    // ── 各种布尔开关 / 计算属性 ─────────────────────────────────────────────

    fun isValueHidden() = Prefs.getBoolean2("key_hide_value", false)
    fun setValueHidden(hidden: Boolean) = Prefs.putBoolean2("key_hide_value", hidden)

    /** 资产著色：保证金率在 1%~150% 之间与其它情况使用不同颜色 */
    fun applyMarginColor(tv: TextView) {
        // The range is inclusive: "120%" gives 120 and the down color, while "200%" gives the
        // accent color.
        val level = parseMarginLevel()
        if (level in 1f..150f)
            tv.setTextColor(AppUiHelper.downColor)
        else
            tv.setTextColor(AppUiHelper.accentColor)
    }

    // The other call forms (function or property, Java-style accessor) in which callers use the
    // members above.
    @get:JvmName("testModeValue") val isTestMode get() = isTestMode()
    /**
     * The JvmName annotations keep these JVM accessors from clashing with the same-named functions
     * above.
     */
    @get:JvmName("valueHiddenValue") @set:JvmName("valueHiddenSet")
    var isValueHidden: Boolean get() = isValueHidden()
        set(value) { setValueHidden(value) }
    @JvmName("loggedInValue") fun isLoggedIn() = isLoggedIn
    @JvmName("demoLoggedInValue") fun isDemoLoggedIn() = isDemoLoggedIn
    @JvmName("expeLoggedInValue") fun isExpeLoggedIn() = isExpeLoggedIn
    fun isDemoOrExpeLoggedIn() = hasDemoOrExpeLogin
    @get:JvmName("demoOrExpeLoggedInValue") val isDemoOrExpeLoggedIn get() = hasDemoOrExpeLogin
    @JvmName("testEnvValue") fun isTestEnv() = isTestEnv
    @JvmName("userValue") fun getUser() = user
    @JvmName("mainHandlerValue") fun getMainHandler() = mainHandler
    @JvmName("languageValue") fun getLanguage() = language
    @JvmName("cipherValue") fun getCipher() = cipher
    @JvmName("cipherSet") fun setCipher(value: Cipher?) { cipher = value }
    @JvmName("startUpConfigValue") fun getStartUpConfig() = startUpConfig
    @JvmName("coinAddressesValue") fun getCoinAddresses() = coinAddresses

    // Members that ApiRequest and the WebSocket managers use.

    /**
     * Posts the result of a request the server answered with 20001, 40002 or 40004, so the screens
     * that listen for OperationResult reload.
     */
    fun postResult(result: OperationResult) = AppUiHelper.postEvent(result)

    /**
     * With the JVM property mobiletrader.server set (e.g. http://127.0.0.1:8765), [url] is moved to
     * that server, keeping its path: https://api.trader.example gives http://127.0.0.1:8765 and
     * wss://ws.trader.example/ws/v1 gives ws://127.0.0.1:8765/ws/v1. Unset, [url] is kept.
     */
    fun serverUrl(url: String): String {
        val server = System.getProperty("mobiletrader.server")?.trimEnd('/')
        if (server.isNullOrEmpty()) return url
        // substringAfter with a "" default returns "" when the host has no path.
        val path = url.substringAfter("://").substringAfter('/', "")
        // Any ws or wss url swaps the first "http" in the server for "ws", so an https server
        // gives wss.
        val base = if (url.startsWith("ws")) server.replaceFirst("http", "ws") else server
        return if (path.isEmpty()) base else "$base/$path"
    }
}
