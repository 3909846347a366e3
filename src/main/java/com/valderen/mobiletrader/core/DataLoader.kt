/*
 * Fetches app-level data over the network, stores the results in the shared AppSession, and posts
 * events through AppUiHelper so screens can refresh. Most loaders first pass the response to
 * AppUiHelper.handleResponse and stop if it returns false, then check the response's concrete type
 * before reading data. Retry counters, a throttle timestamp and the per-account callback map are
 * fields of this singleton, so all callers share them. Failed start-up, home-tab and user-info
 * loads are retried through runAfterDelay. loadInitialData is the entry point: it loads two things
 * at once and queues the account-related loaders for later.
 */
package com.valderen.mobiletrader.core

import com.valderen.mobiletrader.R
import com.valderen.mobiletrader.common.AppUiHelper
import com.valderen.mobiletrader.event.AssetSelection
import com.valderen.mobiletrader.event.CoinAddressEvent
import com.valderen.mobiletrader.event.DemoCoinEvent
import com.valderen.mobiletrader.event.ExchangeLoginEvent
import com.valderen.mobiletrader.event.FinanceSummaryEvent
import com.valderen.mobiletrader.event.GuestLoginEvent
import com.valderen.mobiletrader.event.HomeTabsEvent
import com.valderen.mobiletrader.event.StartUpConfigEvent
import com.valderen.mobiletrader.event.TokenTransferRequest
import com.valderen.mobiletrader.network.model.User
import com.valderen.mobiletrader.network.result.AccountInfoResult
import com.valderen.mobiletrader.network.result.AccountFinanceInfoResult
import com.valderen.mobiletrader.network.result.CheckDemoCoinResult
import com.valderen.mobiletrader.network.result.CoinAddressResult
import com.valderen.mobiletrader.network.result.CoinAvailableResult
import com.valderen.mobiletrader.network.result.CurrencyRateResult
import com.valderen.mobiletrader.network.result.HomeTabResult
import com.valderen.mobiletrader.network.result.MexCallBack
import com.valderen.mobiletrader.network.result.Response
import com.valderen.mobiletrader.network.result.StartUpResult
import com.valderen.mobiletrader.network.result.SwitchEnvResult
import com.valderen.mobiletrader.network.result.UserInfoResult
import com.valderen.mobiletrader.request.AssetWatchListRequest
import com.valderen.mobiletrader.request.DeliverDemoCoinRequest
import com.valderen.mobiletrader.request.FinanceAccountSummaryRequest
import com.valderen.mobiletrader.request.GuestLoginRequest
import com.valderen.mobiletrader.request.LoginRequest2
import com.valderen.mobiletrader.request.SecurityStatesRequest
import com.valderen.mobiletrader.request.WebSocketManager2
import com.valderen.mobiletrader.util.AppUtils
import com.valderen.mobiletrader.util.Prefs

/** 应用级数据 / 接口加载与本地事件上报中心。 */
object DataLoader {

    /**
     * Filled only by loadHomeTabs, and only from a non-empty response. Once it holds tabs,
     * loadHomeTabs makes no further requests.
     */
    val homeTabs = mutableListOf<HomeTabResult.Tabs>()
    /**
     * Each retry counter goes up once per failure, up to 5, and is reset to 0 by any response,
     * even an error one. After five straight failures, the sixth failure returns without
     * scheduling another attempt.
     */
    private var startUpRetries = 0
    private var homeTabRetries = 0
    private var userInfoRetries = 0
    /**
     * Set when a currency-rate response arrives, not when the request is sent. Calls made before
     * the first response all send requests, and the 3000 ms throttle counts from the last
     * response.
     */
    private var lastCurrencyRateTime = 0L
    private var lastRefreshTime = 0L
    private var lastSyncTime = 0L
    private var lastUpdateTime = 0L
    /**
     * The page waiting for each account's balances gets the next ones loaded, whoever asked: a request
     * sent while the same one is in flight is dropped with its callback.
     */
    private val accountWaiters = HashMap<String, MexCallBack>()

    /**
     * Copies the server user's fields onto the session user. It sets verifyInfoGot, and once that
     * is set, loadUserInfo answers from the session instead of asking the server.
     */
    fun applyUserInfo(user2: User) {
        AppSession.instance.user.apply {
            userId = user2.userId
            // An email containing "*" goes to ema_xx_il and Prefs and leaves email unchanged. A
            // null email makes the check false, so email is set to null.
            if (user2.email?.contains("*") == true) {
                ema_xx_il = user2.email
                Prefs.putString2("key_email3", user2.email ?: "")
            } else {
                email = user2.email
            }
            telephone = user2.telephone
            phoneValidate = user2.phoneValidate
            hasBindPhone = user2.hasBindPhone
            googleValidate = user2.googleValidate
            hasBindGoogle = user2.hasBindGoogle
            cryptoTradePasswdState = user2.cryptoTradePasswdState
            referralRate = user2.referralRate
            referralBonus = user2.referralBonus
            verifyInfoGot = true
        }
    }

    /**
     * Does nothing without a session userId. Failures are ignored. A response rejected by
     * handleResponse posts no ExchangeLoginEvent.
     */
    fun loadAccountDetails() {
        val app = AppSession.instance
        if (app.user.userId.isNullOrEmpty()) return
        LoginRequest2(app.user.userId!!).send(object : MexCallBack {
            override fun onFailure(e: Exception) {}
            override fun onResponse(response: Response) {
                if (!AppUiHelper.handleResponse(response)) return
                if (AppSession.instance.isTestMode) AppUiHelper.showToast("BHEX 登录成功")
                AppUiHelper.postEvent(ExchangeLoginEvent())
            }
        })
    }

    // ---- Public loaders ----------------------------------------------------------------------

    fun loadDemoCoinStatus(back: MexCallBack?) {
        // When logged out it returns without calling back, so callers must not wait on the
        // callback in that case.
        if (!AppSession.instance.isLoggedIn) return
        CheckDemoCoinResult.getResponse(object : MexCallBack {
            override fun onFailure(e: Exception) {
                // A network failure reaches the caller as onResponse with an empty Response, not
                // as onFailure.
                back?.onResponse(Response())
            }
            override fun onResponse(response: Response) {
                if (AppUiHelper.handleResponse(response) && response is CheckDemoCoinResult) {
                    // sortMode becomes 1 when the server reports true and 0 when it reports false.
                    AppSession.instance.sortMode = if (response.data) 1 else 0
                }
                // Runs even when handleResponse rejected the response, so the callback must check
                // the result itself.
                back?.onResponse(response)
            }
        })
    }

    /**
     * Answers at once with an empty Response when the token, user id and APIs for env 1 are all
     * cached. Otherwise it fetches them through switchEnv, and the caller then reads the
     * AppSession fields rather than the response.
     */
    fun loadAccountsIfMissing(callBack: MexCallBack) {
        val app = AppSession.instance
        if (app.demoToken.isNotEmpty() && app.demoUserId.isNotEmpty() && !app.demoApis.isNullOrEmpty()) {
            return callBack.onResponse(Response())
        }
        AppUiHelper.showLoadingDialog()
        switchEnv(1, callBack)
    }

    /**
     * Same as loadAccountsIfMissing, but checks the expe fields and requests env 2.
     */
    fun loadSecondaryAccounts(callBack: MexCallBack) {
        val app = AppSession.instance
        if (app.expeToken.isNotEmpty() && app.expeUserId.isNotEmpty() && !app.expeApis.isNullOrEmpty()) {
            return callBack.onResponse(Response())
        }
        AppUiHelper.showLoadingDialog()
        switchEnv(2, callBack)
    }

    /**
     * Sends DeliverDemoCoinRequest. On success it sets sortMode to 1, reloads the account for the
     * second entry of TradeConstants.accountTypes, and posts DemoCoinEvent. Failures are ignored.
     */
    fun loadHomeConfig() {
        AppUiHelper.showLoadingDialog()
        DeliverDemoCoinRequest().execute(object : MexCallBack {
            override fun onFailure(e: Exception) {}
            override fun onResponse(response: Response) {
                if (!AppUiHelper.handleResponse(response)) return
                AppUiHelper.showSuccessToast()
                AppSession.instance.sortMode = 1
                this@DataLoader.onAccountSelected(TradeConstants.accountTypes[1])
                AppUiHelper.postEvent(DemoCoinEvent())
            }
        })
    }

    fun toggleWatchlist(assetId: String, add: Boolean, back: MexCallBack?) {
        val app = AppSession.instance
        // A logged-out registered user is sent to ensureSessionReady and back is never called. A
        // logged-out unregistered user still reaches the request.
        if (!app.isLoggedIn && app.user.registered) {
            AppUiHelper.ensureSessionReady()
            return
        }
        AppUiHelper.showLoadingDialog()
        AssetWatchListRequest(add, assetId).send(object : MexCallBack {
            override fun onFailure(e: Exception) { back?.onFailure(e) }
            override fun onResponse(response: Response) {
                // The selection event and the callback fire before handleResponse, so they go out
                // even for an error response. Only the toast depends on success.
                AppUiHelper.postEvent(AssetSelection(assetId, add))
                back?.onResponse(response)
                if (AppUiHelper.handleResponse(response)) {
                    AppUiHelper.showShortToast(if (add) R.string.watchlist_add else R.string.watchlist_remove)
                }
            }
        })
    }

    fun loadCoinAvailable(accountId: String, tokenId: String) {
        // Skipped for the finance account type. For other accounts, only a non-null data posts a
        // TokenTransferRequest with its amount.
        if (accountId == AppUiHelper.getFinanceAccountType()) return
        CoinAvailableResult.getResponse(accountId, tokenId, object : MexCallBack {
            override fun onFailure(e: Exception) {}
            override fun onResponse(response: Response) {
                if (!AppUiHelper.handleResponse(response)) return
                if (response !is CoinAvailableResult) return
                response.data?.let {
                    AppUiHelper.postEvent(TokenTransferRequest(accountId, tokenId, it.amount))
                }
            }
        })
    }

    fun loadStartUpConfig() {
        // Once a start-up config with a shareUrl is stored, later calls make no request.
        if (AppSession.instance.startUpConfig?.shareUrl != null) return
        StartUpResult.getResponse(object : MexCallBack {
            override fun onFailure(e: Exception) {
                if (startUpRetries >= 5) return
                // Example: five failures raise the counter from 0 to 5, each scheduling another
                // call 3000 ms later. The sixth failure stops.
                startUpRetries++
                runAfterDelay { loadStartUpConfig() }
            }
            override fun onResponse(response: Response) {
                startUpRetries = 0
                if (!AppUiHelper.handleResponse(response)) return
                if (response !is StartUpResult) return
                AppSession.instance.startUpConfig = response.data
                AppUiHelper.postEvent(StartUpConfigEvent())
            }
        })
    }

    fun loadCurrencyRates() {
        if (!AppSession.instance.isLoggedIn) return
        // Example: with a response stored at time T, a call at T+2999 returns here and a call at
        // T+3000 sends a request.
        if (System.currentTimeMillis() - lastCurrencyRateTime < 3000L) return
        CurrencyRateResult.getResponse(object : MexCallBack {
            override fun onFailure(e: Exception) {}
            override fun onResponse(response: Response) {
                lastCurrencyRateTime = System.currentTimeMillis()
                if (!AppUiHelper.handleResponse(response)) return
                if (response !is CurrencyRateResult) return
                // Stores the values of response.data as a list, or null when data is null.
                AppSession.instance.curRates = response.data?.values?.toList()
            }
        })
    }

    /**
     * Runs with no login check. A null data is still stored and still posts CoinAddressEvent.
     */
    fun loadCoinAddress() {
        CoinAddressResult.getResponse(object : MexCallBack {
            override fun onFailure(e: Exception) {}
            override fun onResponse(response: Response) {
                if (!AppUiHelper.handleResponse(response)) return
                if (response !is CoinAddressResult) return
                AppSession.instance.coinAddresses = response.data
                AppUiHelper.postEvent(CoinAddressEvent())
            }
        })
    }

    fun switchEnv(env: Int, back: MexCallBack?) {
        if (!AppSession.instance.isLoggedIn) {
            // The dialog is dismissed and onFailure called only when a callback was given. With a
            // null back, this path is silent.
            back?.let { AppUiHelper.dismissLoadingDialog(); it.onFailure(Exception()) }
            return
        }
        SwitchEnvResult.getResponse(env, object : MexCallBack {
            override fun onFailure(e: Exception) { back?.onFailure(e) }
            override fun onResponse(response: Response) {
                if (!AppUiHelper.handleResponse(response)) return
                if (response !is SwitchEnvResult) return
                response.data?.let {
                    // Env 2 fills the expe fields. Any other value, not just 1, fills the demo
                    // fields.
                    if (env == 2) {
                        AppSession.instance.apply {
                            expeApis = it.url; expeUserId = it.userId; expeToken = it.token
                        }
                    } else {
                        AppSession.instance.apply {
                            demoApis = it.url; demoToken = it.token; demoUserId = it.userId
                        }
                    }
                    // back hears of success only when data is non-null. A rejected response or
                    // null data leaves it uncalled.
                    back?.onResponse(Response())
                }
            }
        })
    }

    fun loadAccountFinance() {
        if (!AppSession.instance.isLoggedIn) return
        FinanceAccountSummaryRequest().send(object : MexCallBack {
            override fun onFailure(e: Exception) {}
            override fun onResponse(response: Response) {
                if (!AppUiHelper.handleResponse(response)) return
                if (response !is AccountFinanceInfoResult) return
                // Session and event are updated only when the summary is present. A response
                // without it changes nothing.
                response.data?.smry?.let {
                    AppSession.instance.apply {
                        financeHeader = it
                        user.availableMargin = it.availableMargin
                        user.marginLevel = it.marginLevel
                    }
                    AppUiHelper.postEvent(FinanceSummaryEvent())
                }
            }
        })
    }

    fun loadHomeTabs() {
        if (homeTabs.isNotEmpty()) return
        HomeTabResult.getResponse(object : MexCallBack {
            override fun onResponse(response: Response) {
                homeTabRetries = 0
                if (!AppUiHelper.handleResponse(response)) return
                if (response !is HomeTabResult) return
                val list = response.data ?: return
                // An empty list leaves homeTabs empty, so the next call fetches again.
                if (list.isEmpty()) return
                homeTabs.clear()
                homeTabs.addAll(list)
                AppUiHelper.postEvent(HomeTabsEvent())
            }
            override fun onFailure(e: Exception) {
                if (homeTabRetries >= 5) return
                homeTabRetries++
                runAfterDelay { loadHomeTabs() }
            }
        })
    }

    fun loadUserInfo(back: MexCallBack?) {
        val app = AppSession.instance
        // The function returns Unit, so the elvis covers the null-callback case.
        if (!app.isLoggedIn) return back?.onFailure(Exception()) ?: Unit
        if (app.user.verifyInfoGot) return back?.onResponse(Response()) ?: Unit

        SecurityStatesRequest().send(object : MexCallBack {
            override fun onResponse(response: Response) {
                userInfoRetries = 0
                if (AppUiHelper.handleResponse(response) && response is UserInfoResult && response.data != null) {
                    applyUserInfo(response.data!!)
                    AppSession.instance.let { a ->
                        if (a.user.googleValidate && a.user.cryptoTradePasswdState == -1) {
                            a.mainHandler.postDelayed({ AppUtils.instance.showSetPinTip() }, 2000)
                        }
                    }
                    back?.onResponse(response)
                } else {
                    // Rejected responses, other result types and null data all reach the caller as
                    // onFailure. No retry is scheduled from this branch.
                    back?.onFailure(Exception())
                }
            }

            override fun onFailure(e: Exception) {
                // The caller hears of the failure at once. Retries pass a null callback, so this
                // caller is not called again. They stop after five attempts or once verifyInfoGot
                // is set.
                back?.onFailure(e)
                if (userInfoRetries < 5 && !AppSession.instance.user.verifyInfoGot) {
                    userInfoRetries++
                    runAfterDelay { loadUserInfo(null) }
                }
            }
        })
    }

    fun ensureLoggedInUser(back: MexCallBack?) {
        val app = AppSession.instance
        // A stored token counts as logged in here, even if isLoggedIn is false.
        if (app.isLoggedIn || !app.user.token.isNullOrEmpty()) {
            return back?.onResponse(Response()) ?: Unit
        }
        GuestLoginRequest().send(object : MexCallBack {
            // A guest-login failure reaches the caller as onResponse with an empty Response. A
            // rejected response or missing data never calls back.
            override fun onFailure(e: Exception) { back?.onResponse(Response()) }
            override fun onResponse(response: Response) {
                if (!AppUiHelper.handleResponse(response)) return
                if (response !is UserInfoResult) return
                val accountInfo = response.data ?: return
                // The three values are written to Prefs first, and only then is loadUserFromPrefs
                // called on the session.
                Prefs.putString2("key_userId", accountInfo.userId ?: "")
                Prefs.putString2("key_token", accountInfo.token ?: "")
                Prefs.putBoolean2("key_has_account", accountInfo.registered)
                AppSession.instance.apply {
                    loadUserFromPrefs()
                    errorReported = false
                }
                // The socket is closed after the session switches to the guest identity, and
                // before GuestLoginEvent is posted.
                WebSocketManager2.close()
                AppUiHelper.postEvent(GuestLoginEvent())
                back?.onResponse(response)
            }
        })
    }

    /** Loads start-up config and home tabs now, the account data after a short delay. */
    fun loadInitialData() {
        loadStartUpConfig()
        loadHomeTabs()
        // Runs 3000 ms later on the main handler. Both switchEnv calls pass null, so their
        // failures go unreported.
        runAfterDelay {
            loadAccountFinance()
            onStart()
            loadCoinAddress()
            loadUserInfo(null)
            loadCurrencyRates()
            switchEnv(1, null)
            switchEnv(2, null)
        }
    }

    fun resetRefreshTimes() {
        lastRefreshTime = 0L
        lastSyncTime = 0L
        lastUpdateTime = 0L
    }

    /** Loads the three account snapshots (crypto, contract, finance) afresh. */
    fun onStart() {
        if (!AppSession.instance.isLoggedIn) return
        // Each account type is loaded without a callback, leaving any waiter already stored in
        // accountWaiters in place.
        TradeConstants.accountTypes.forEach { onAccountSelected(it) }
    }

    fun onStop() {
    }

    fun onAccountSelected(accId: String, back: MexCallBack? = null) {
        // A new callback replaces any earlier one for the same account, and the new request is
        // still sent. The first response for that account goes to whatever callback is stored then
        // and removes it. Example: a call with cb1, then one with cb2 before the first returns:
        // the first response goes to cb2, cb1 is never called, and the second response finds no
        // waiter.
        if (back != null) accountWaiters[accId] = back
        // Loads the balances of one account into AppSession, whose getters start this load while
        // they are empty: spotAccountInfo, contractAccountInfo or financeAccountInfo.
        AccountInfoResult.getResponse(accId, object : MexCallBack {
            override fun onFailure(e: Exception) {
                accountWaiters.remove(accId)?.onFailure(e)
            }
            override fun onResponse(response: Response) {
                // A rejected or mistyped response leaves the waiter in the map until a later
                // request for the same account completes.
                if (!AppUiHelper.handleResponse(response)) return
                if (response !is AccountInfoResult) return
                // An accId matching none of the three account types updates no session field, but
                // its waiter still receives the response.
                when (accId) {
                    AppUiHelper.getSpotAccountType() -> AppSession.instance.spotAccountInfo = response.data
                    AppUiHelper.getContractAccountType() -> AppSession.instance.contractAccountInfo = response.data
                    AppUiHelper.getFinanceAccountType() -> AppSession.instance.financeAccountInfo = response.data
                }
                accountWaiters.remove(accId)?.onResponse(response)
            }
        })
    }

    // ---- Helpers -----------------------------------------------------------------------------

    private fun runAfterDelay(block: () -> Unit) {
        // Every delayed retry and the deferred start-up loads run on AppSession's main handler
        // after 3000 ms.
        AppSession.instance.mainHandler.postDelayed({ block() }, 3000L)
    }
}
