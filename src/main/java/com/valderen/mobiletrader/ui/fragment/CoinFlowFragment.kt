/*
 * Shows one token's balance for one account with a paged list of its asset flow records, plus
 * buttons for deposit, withdraw, transfer, trade and a demo balance reset. onViewCreated first
 * sets the bonus, experience-money and stake-coin flags, then setupViews picks widgets by account
 * type, then refreshData starts the flow, contract-margin and experience-config requests. Flow
 * pages are chained through pageCursor, which holds the ts of the last record received and is set
 * back to 0 on refresh. Each page is added to the shared items list that backs the adapter.
 * Callbacks go on only when AppUiHelper.handleResponse accepts the response given isPageDestroyed,
 * and every onFailure except the demo reset ignores the error.
 */
package com.valderen.mobiletrader.ui.fragment

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import androidx.core.view.isVisible
import com.valderen.mobiletrader.R
import com.valderen.mobiletrader.adapter.AdapterItem
import com.valderen.mobiletrader.adapter.CoinFlowAdapter
import com.valderen.mobiletrader.request.FillMoneyRequest
import com.valderen.mobiletrader.core.AppSession
import com.valderen.mobiletrader.core.DataLoader
import com.valderen.mobiletrader.common.AppUiHelper
import com.valderen.mobiletrader.common.AppUiHelper.showToast
import com.valderen.mobiletrader.common.endsWithIgnoreCase
import com.valderen.mobiletrader.common.formatDollarString
import com.valderen.mobiletrader.common.formatFloat
import com.valderen.mobiletrader.common.formatDollarString as formatMoneyText
import com.valderen.mobiletrader.common.hide
import com.valderen.mobiletrader.common.parseFloat
import com.valderen.mobiletrader.common.setDrawables
import com.valderen.mobiletrader.common.setOnClick
import com.valderen.mobiletrader.common.show
import com.valderen.mobiletrader.common.stripTrailingZeros
import com.valderen.mobiletrader.event.BalanceRefreshEvent
import com.valderen.mobiletrader.event.FlowRefreshEvent
import com.valderen.mobiletrader.event.TokenHolder
import com.valderen.mobiletrader.event.TokenTransferRequest
import com.valderen.mobiletrader.network.model.Asset
import com.valderen.mobiletrader.network.model.BalanceInfo
import com.valderen.mobiletrader.network.result.AssetFlowResult
import com.valderen.mobiletrader.network.result.CoinMarginResult
import com.valderen.mobiletrader.network.result.ExpeConfigResult
import com.valderen.mobiletrader.network.result.MexCallBack
import com.valderen.mobiletrader.network.result.Response
import com.valderen.mobiletrader.ui.base.BackNavFragment
import com.valderen.mobiletrader.ui.widget.SimpleDividerDecoration
import com.valderen.mobiletrader.util.FragmentNavigator
import kotlinx.android.synthetic.main.fragment_coin_record.*

/**
 * 币种流水fragment
 */
class CoinFlowFragment(private val accountId: String, val balanceInfo: BalanceInfo) : BackNavFragment(), View.OnClickListener {
    // Rows shown by the adapter; cleared when a first-page response arrives (pageCursor 0),
    // otherwise appended to, and handed to the adapter again after each change.
    private val items = ArrayList<AdapterItem<*>>()

    private val adapter by lazy {
        CoinFlowAdapter()
    }

    // Looked up once by tokenId; its first base token symbol chooses the spot trading pair, and a
    // missing or empty symbol list hides the trade button.
    private val cryptoConfig by lazy { AppUiHelper.findCryptoConfig(balanceInfo.tokenId) }
    // 0 asks for the first page; after a non-empty page it holds that page's last ts, which the
    // next request sends.
    private var pageCursor = 0L
    /**
     * 是否为体验金
     */
    private var isBonusToken = false

    /**
     * 是否为质押币
     */
    private var isStakeCoin = false


    // Null until loadExpConfig gets a response; the withdraw click reloads it instead of going on
    // while it is null.
    private var expConfig: ExpeConfigResult.ExpeConfig? = null

    /**
     * 是否能领取体验金
     */
    private var isExpEnabled = false

    // A refresh resets the cursor so the response replaces the list; otherwise the request
    // continues from the current cursor.
    private fun loadFlows(isRefresh: Boolean) {
        if (isRefresh) pageCursor = 0L
        AssetFlowResult.getResponse(accountId, balanceInfo.tokenId, pageCursor, isRefresh, object : MexCallBack {
            override fun onResponse(response: Response) {
                if (!AppUiHelper.handleResponse(response, isPageDestroyed)) return
                if (response is AssetFlowResult) {
                    processFlowResponse(response)
                }
            }

            override fun onFailure(e: Exception) {}
        })
    }

    // An empty response on the first page shows a no-record toast and an empty list; on a later
    // page it only turns load-more off.
    private fun processFlowResponse(response: AssetFlowResult) {
        val data = response.data
        if (data.isNullOrEmpty()) {
            if (pageCursor == 0L) {
                showToast(AppUiHelper.getText(R.string.no_record))
                items.clear()
                adapter.items = items
                adapter.notifyDataSetChanged()
            } else recyclerView?.setLoadMoreEnable(false)
            return
        }
        if (pageCursor == 0L) items.clear()
        setTopMargin(40)
        hideError()
        // Total rows after this page, written as itemCount into every existing and new record, so
        // 20 kept rows plus 20 new ones set 40 on all 40.
        val count = items.size + data.size
        coin_record_layout.show()
        items.forEach {
            if (it.item is AssetFlowResult.FlowResult) {
                (it.item as AssetFlowResult.FlowResult).itemCount = count
            }
        }
        // The cursor is taken from the last record before the loop; this keeps the next page
        // request going on from this page.
        pageCursor = data.last().ts
        data.forEach {
            val item: AdapterItem<AssetFlowResult.FlowResult> = CoinFlowAdapter.CoinFlowItem()
            it.itemCount = count
            it.tokenId = balanceInfo.tokenId
            it.accountId = accountId
            // Bonus tokens show 2 decimals except for types ending in "Referral" (case ignored);
            // all others show 8.
            it.scale = if (!it.type.endsWithIgnoreCase("Referral") && isBonusToken) 2 else 8
            // A record whose detail time is missing or not positive takes the record's own ts as
            // detail time, but only when a detail object exists.
            if ((it.detail?.time ?: 0L) <= 0L) {
                //需判空
                if (it.detail != null) {
                    it.detail!!.time = it.ts
                }
            }
            item.item = it
            items.add(item)
        }
        // 每页20条，不足一页时不再加载更多
        val hasMore = !(accountId == AppUiHelper.getSpotAccountType() || data.size < 20)
        recyclerView?.setLoadMoreEnable(hasMore)
        adapter.items = items
        adapter.notifyDataSetChanged()
    }

    // Runs only for the contract account. Matching entries write total and free back into
    // balanceInfo and show free, position and order margin; with no match, position and order
    // margin show 0 and the free text is left as it was.
    private fun loadMargin() {
        if (accountId != AppUiHelper.getContractAccountType()) return
        CoinMarginResult.getResponse(balanceInfo.tokenId, object : MexCallBack {
            override fun onResponse(response: Response) {
                if (!AppUiHelper.handleResponse(response, isPageDestroyed)) return
                if (response is CoinMarginResult) {
                    var flag = false
                    val data = response.data
                    data?.filter {
                        return@filter it.tokenId == balanceInfo.tokenId
                    }?.forEach {
                        flag = true
                        balanceInfo.total = it.total
                        balanceInfo.free = it.availableMargin
                        coin_record_free.text = it.availableMargin.stripTrailingZeros(decimals, false)
                        coin_record_position_margin.text = it.positionMargin.stripTrailingZeros(decimals, false)
                        coin_record_order_margin.text = it.orderMargin.stripTrailingZeros(decimals, false)
                    }
                    if (!flag) {
                        coin_record_position_margin.text = "0"
                        coin_record_order_margin.text = "0"
                    }
                }
            }

            override fun onFailure(e: Exception) {}
        })
    }

    // Runs only when experience money is enabled. The action bar stays hidden until the config
    // arrives, so the buttons are not shown against an unknown config.
    private fun loadExpConfig() {
        if (!isExpEnabled) return
        coin_record_actions.hide()
        AppUiHelper.showLoading(false)
        ExpeConfigResult.getResponse(object : MexCallBack {
            override fun onResponse(response: Response) {
                if (!AppUiHelper.handleResponse(response, isPageDestroyed)) return
                // The cast expects an ExpeConfigResult; any other response type throws
                // ClassCastException here.
                response as ExpeConfigResult
                expConfig = response.data
                expConfig?.let {
                    coin_record_actions.show()
                    // Withdraw is greyed out when status is 0 or available/expMoney is below
                    // expPercent, e.g. available 300, expMoney 100, expPercent 5 gives 3 < 5. Only
                    // the look changes; onClick repeats the checks.
                    val f = it.available / it.expMoney >= it.expPercent
                    if (it.status == 0 || !f) {
                        coin_record_actions.background = AppUiHelper.getDrawable(R.drawable.shadow_disable_180dp)
                        coin_record_withdraw.setTextColor(AppUiHelper.getColor(R.color.white))
                        coin_record_withdraw.setDrawables(0, R.drawable.icon_coin_withdraw_w,0 ,0)
                    }
                }
            }

            override fun onFailure(e: Exception) {}
        })
    }

    // pageCursor is still 0 on first use, so loadFlows(false) fetches the first page. Stake coins
    // also call DataLoader.onStop.
    private fun refreshData() {
        AppUiHelper.showLoadingDialog()
        loadFlows(false)
        loadMargin()
        if (isStakeCoin) {
            DataLoader.onStop()
        }
        loadExpConfig()
    }


    override fun createContentView() = contentView

    // Each read inflates a new view from the layout, so createContentView always returns a fresh
    // instance.
    private val contentView: View
        get() = View.inflate(activity, R.layout.fragment_coin_record, null)

    // Clicks arriving in quick succession, keyed by this class's simple name, are dropped before
    // any action runs.
    override fun onClick(v: View?) {
        if (AppUiHelper.isRapidClick(javaClass.simpleName)) return
        if (v == coin_record_deposit) {
            FragmentNavigator.instance.showCoinDeposit(balanceInfo.tokenName, balanceInfo.tokenId)
        } else if (v == coin_record_withdraw) {
            // Experience withdraw checks run in order: no reserved margin, config loaded, status
            // of at least 1, and available at least expMoney × expPercent (100 × 5 needs 500). If
            // expPercent or expMoney is not positive, nothing happens.
            if (isExpEnabled) {
                val account = AppSession.instance.financeAccountInfo
                val reservedMargin = account?.smry?.reservedMargin ?: 0f
                if (reservedMargin > 0) {
                    AppUiHelper.showShortToast(R.string.transfer_close_pos)
                    return
                }
                val config = expConfig
                if (config == null) {
                    loadExpConfig()
                    return
                }
                if (config.expPercent > 0 && config.expMoney > 0) {
                    if ((expConfig?.status ?: 0) < 1) {
                        AppUiHelper.showShortToast(R.string.exp_wd_tip_4)
                        return
                    }
                    val l = config.expMoney * config.expPercent
                    if (config.available < l) {
                        val format = String.format(AppUiHelper.getText(R.string.exp_wd_tip_5), l.formatFloat())
                        AppUiHelper.showLongToast(format)
                        return
                    }
                    FragmentNavigator.instance.showExpeWithdraw(config)
                }
            } else {
                FragmentNavigator.instance.showCoinWithdraw(balanceInfo.tokenName, balanceInfo.tokenId)
            }
        } else if (v == coin_record_transfer) {
            FragmentNavigator.instance.showCoinTransfer(accountId, balanceInfo.tokenName, balanceInfo.tokenId)
        } else if (v == coin_record_trade) {
            // The contract account maps the tokenId to a perpetual symbol, using the tokenId plus
            // "-SWAP" by default; other accounts use the first base token symbol and fall back to
            // BTCUSDT.
            val asset = Asset()
            if (accountId == AppUiHelper.getContractAccountType()) {
                asset.id = when (balanceInfo.tokenId) {
                    "USDT" ->"BTC-SWAP-USDT"
                    "BUSDT" ->"BTC-PERP-BUSDT"
                    "TBTC" ->"BTC-PERP-REV"
                    else -> balanceInfo.tokenId + "-SWAP"
                }
                asset.fname = asset.id
            } else {
                val baseTokenSymbol = cryptoConfig?.baseTokenSymbols?.firstOrNull()
                asset.path = balanceInfo.iconUrl
                asset.fname = baseTokenSymbol?.symbolName ?: "BTCUSDT"
                asset.id = baseTokenSymbol?.symbolId ?: "BTCUSDT"
            }
            FragmentNavigator.instance.showOrder(asset, 0)
        } else if (v == coin_demo_add_money) {
            resetDemoMoney()
        }
    }

    // On success the free balance is set to "10000" and the button is disabled, which matches the
    // rule in setupViews that enables it only when free is not 10000.
    private fun resetDemoMoney() {
        AppUiHelper.showLoadingDialog()
        FillMoneyRequest().fetch(object : MexCallBack {
            override fun onResponse(response: Response) {
                if (!AppUiHelper.handleResponse(response, isPageDestroyed)) return
                balanceInfo.free = "10000"
                coin_record_free.text = balanceInfo.free.formatDollarString()
                AppUiHelper.showShortToast(R.string.demo_money_reset)
                coin_demo_add_money.isEnabled = false
            }

            override fun onFailure(e: Exception) {
                AppUiHelper.showShortToast(R.string.try_again_later)
            }
        })
    }

    // Token, flow and balance events reload available balance, the first flow page and the
    // experience config; a transfer request changes only the free text, and only for this account
    // and token.
    override fun onEvent(event: Any?) {
        if (event is TokenHolder || event is FlowRefreshEvent || event is BalanceRefreshEvent) {
            DataLoader.loadCoinAvailable(accountId, balanceInfo.tokenId)
            loadFlows(true)
            loadExpConfig()
        } else if (event is TokenTransferRequest) {
            if (event.accountId == accountId && event.tokenId == balanceInfo.tokenId) {
                balanceInfo.free = event.amount
                coin_record_free.text = balanceInfo.free.stripTrailingZeros(decimals, false)
            }
        }
    }

    // The flags must be set before setupViews and refreshData, because both read them to pick
    // widgets and requests.
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setTitle(balanceInfo.tokenName)
        isBonusToken = AppUiHelper.isUsd(balanceInfo.tokenId)

        val session = AppSession.instance
        // Experience money needs both an experience login and a USD token; the withdraw path and
        // button layout depend on this.
        isExpEnabled = session.isExpeLoggedIn() && isBonusToken

        // False when the startup config or its stake coin list is null.
        isStakeCoin = session.startUpConfig?.stakeCoin?.contains(balanceInfo.tokenId) ?: false

        setTopMargin(40)
        setupViews()
        refreshData()
    }

    // Decimals are set to 8 first because the free, locked and margin texts format with them.
    // Widgets are chosen for contract, finance (bonus or not, demo or not) and other accounts.
    private fun setupViews() {
        setDecimals(8)
        if (accountId == AppUiHelper.getContractAccountType()) { //合约账户
            coin_top_contract.show()
            (coin_record_locked.parent as ViewGroup).hide()
            coin_record_free.text = balanceInfo.free.stripTrailingZeros(decimals, false)
            coin_record_trade.text = AppUiHelper.getText(R.string.flow_contract_trade)
        } else if (accountId == AppUiHelper.getFinanceAccountType()) { //体验金账户
            if (!isBonusToken) {
                setTopMargin(0)
                coin_record_top.hide()
                coin_record_txt.hide()
            } else {
                if (AppSession.instance.isDemoLoggedIn()) {
                    coin_demo_add_money.show()
                    (coin_record_deposit.parent as ViewGroup).hide()
                    // The reset button is enabled only when the free amount does not parse to
                    // exactly 10000.
                    coin_demo_add_money.isEnabled = balanceInfo.free.parseFloat() != 10000f
                }
                coin_record_locked_title.text = AppUiHelper.getText(R.string.locked_bonus)
                coin_record_free.text = balanceInfo.free.formatMoneyText(false)
                (coin_record_locked.parent as ViewGroup).hide()
            }
            coin_record_trade.hide()
        } else {
            // Trading is hidden when the token has no base symbols, which the trade click would
            // otherwise replace with BTCUSDT, or when it is a stake coin.
            if (cryptoConfig?.baseTokenSymbols.isNullOrEmpty() || isStakeCoin) {
                coin_record_trade.hide()
            }
            coin_record_free.text = balanceInfo.free.stripTrailingZeros(decimals, false)
            if (isStakeCoin) {
                (coin_record_locked.parent as ViewGroup).hide()
            } else {
                coin_record_locked.text = balanceInfo.locked.stripTrailingZeros(decimals, false)
            }
        }
        setRecyclerView(coin_record_list)
        recyclerView?.adapter = adapter
        recyclerView?.addItemDecoration(SimpleDividerDecoration())
        enableLoadAndRefresh(true, false)
        coin_record_deposit.setOnClick(this)
        coin_record_withdraw.setOnClick(this)
        coin_record_transfer.setOnClick(this)
        coin_record_trade.setOnClick(this)
        coin_demo_add_money.setOnClick(this)
        (coin_record_deposit.parent as ViewGroup).setOnClick(this)
        // For the spot account, buttons follow the token's deposit and withdraw abilities.
        // Transfer is shown if a balance exists in either account or the token is a stake coin.
        // For other accounts, deposit is hidden, and so is either transfer (bonus enabled) or
        // withdraw.
        if (accountId == AppUiHelper.getSpotAccountType()) {
            coin_record_deposit.isVisible = balanceInfo.canDeposit
            coin_record_withdraw.isVisible = balanceInfo.canWithdraw
            coin_record_transfer.isVisible = AppUiHelper.findAccountBalance(balanceInfo.tokenId) != null
                    || AppUiHelper.findFundingBalance(balanceInfo.tokenId) != null
                    || isStakeCoin
        } else {
            coin_record_deposit.hide()
            if (isExpEnabled) coin_record_transfer.hide()
            else coin_record_withdraw.hide()
        }
        // Bonus and stake tokens relabel the transfer button as convert, whichever account this
        // is.
        if (isBonusToken || isStakeCoin) coin_record_transfer.text = AppUiHelper.getText(R.string.convert)
    }

    // Continues from pageCursor, so the new page is appended to items rather than replacing them.
    override fun nextPage() {
        super.nextPage()
        loadFlows(false)
    }


}
