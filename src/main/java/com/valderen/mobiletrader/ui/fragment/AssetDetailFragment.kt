/*
 * Shows one asset's detail screen: a k-line chart with period and indicator tabs, price and change
 * labels, summary figures, related assets and news, plus an order book with depth chart or
 * instrument and trading-time rows depending on isNonFinance. Data comes in two ways: REST
 * callbacks (asset detail, k-line history, news, instrument, token info) and socket pushes routed
 * through onBhexData and onWsData. Both update the shared klineDatas list, the asset's prices and
 * the depth lists. For isNonFinance the chart is filled by a socket snapshot, otherwise by paged
 * history followed by a subscription. onViewCreated calls setAssetId first because symbol and
 * every request read it. setupTradingSection reads the saved period after loadAssetData has sent
 * its requests.
 */
package com.valderen.mobiletrader.ui.fragment

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.os.Vibrator
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.ViewStub
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.valderen.mobiletrader.R
import com.valderen.mobiletrader.ViewIds
import com.valderen.mobiletrader.adapter.AdapterItem
import com.valderen.mobiletrader.adapter.BuySellTraderAdapter
import com.valderen.mobiletrader.core.AppSession
import com.valderen.mobiletrader.core.DataLoader
import com.valderen.mobiletrader.common.AppUiHelper
import com.valderen.mobiletrader.common.endsWithIgnoreCase
import com.valderen.mobiletrader.common.formatDecimal
import com.valderen.mobiletrader.common.formatFloat
import com.valderen.mobiletrader.common.formatPercent
import com.valderen.mobiletrader.common.formatWithSymbol
import com.valderen.mobiletrader.common.hide
import com.valderen.mobiletrader.common.loadImageUrl
import com.valderen.mobiletrader.common.parseFloat
import com.valderen.mobiletrader.common.setOnClick
import com.valderen.mobiletrader.common.show
import com.valderen.mobiletrader.event.AccountChangedEvent
import com.valderen.mobiletrader.network.model.Asset
import com.valderen.mobiletrader.network.model.AssetClass
import com.valderen.mobiletrader.network.model.BuySellTrader
import com.valderen.mobiletrader.network.model.News
import com.valderen.mobiletrader.network.model.WSBHEXResult
import com.valderen.mobiletrader.network.model.WSResult
import com.valderen.mobiletrader.network.result.AssetDetailResult
import com.valderen.mobiletrader.network.result.InstrumentResult
import com.valderen.mobiletrader.network.result.KlineHistoryResult
import com.valderen.mobiletrader.network.result.MexCallBack
import com.valderen.mobiletrader.network.result.NewsResult
import com.valderen.mobiletrader.network.result.Response
import com.valderen.mobiletrader.network.result.TokenInfoResult
import com.valderen.mobiletrader.request.WebSocketManager
import com.valderen.mobiletrader.request.WebSocketManager2
import com.valderen.mobiletrader.ui.base.BackNavFragment
import com.valderen.mobiletrader.ui.widget.FlowItemView
import com.valderen.mobiletrader.ui.widget.MexRecyclerView
import com.valderen.mobiletrader.ui.widget.RTextView
import com.valderen.mobiletrader.ui.widget.loader.SpinKitView
import com.valderen.mobiletrader.util.AppUtils
import com.valderen.mobiletrader.util.FragmentNavigator
import com.valderen.mobiletrader.util.Prefs
import com.github.fujianlian.klinechart.BaseKLineChartView
import com.github.fujianlian.klinechart.DataHelper
import com.github.fujianlian.klinechart.DepthMapView
import com.github.fujianlian.klinechart.KLineChartAdapter
import com.github.fujianlian.klinechart.KLineChartView
import com.github.fujianlian.klinechart.KLineEntity
import com.github.fujianlian.klinechart.entity.DepthBuySellData
import com.github.fujianlian.klinechart.utils.DateUtil
import kotlin.math.pow

/**
 * Receives the asset id and display name through its constructor. SetTextI18n is suppressed
 * because prices, units and time rows are concatenated straight into TextViews.
 */
@SuppressLint("SetTextI18n")
class AssetDetailFragment(aId: String, fname: String) : BackNavFragment(),
    View.OnClickListener {

    /**
     * Key for every REST request here. An empty value closes the fragment in onViewCreated before
     * anything is loaded.
     */
    private var assetId: String = aId

    /** The crypto or contract symbol setAssetId keeps (contractAssetId). */
    private val symbol: String
        get() = contractAssetId

    /**
     * Title shown until the detail response arrives. It is also copied into asset.fname whenever
     * it is non-empty.
     */
    private var fname: String = fname
    /**
     * Starts as a blank Asset. The non-isNonFinance branch replaces it with the detail response.
     * After applyAssetData, bid, ask and lc hold values already divided by 10^digits.
     */
    private var asset: Asset = Asset()
    /**
     * Null when the service is absent or not a Vibrator, in which case the selection listener
     * skips the vibration.
     */
    private val vibrator: Vibrator? by lazy { hostActivity.getSystemService(Context.VIBRATOR_SERVICE) as? Vibrator }
    /**
     * Reused buffer for single socket k-line pushes. Its pos is set once, when the buffer is first
     * created.
     */
    private var tmpData: WSResult? = null
    /**
     * True when the line tab is the chosen period tab. It is saved under key_kline_is_line and
     * decides whether the line tab or the min1 tab is highlighted for the min1 period.
     */
    private var lineChart = false

    /**
     * Power of ten used to scale raw prices. For example, digits 2 turns a raw bid of 12345 into
     * 123.45. applyAssetData forces it to 0 for isNonFinance, so the factor there is 1.
     */
    private var digits = 0
    /**
     * Set to asset.sid as text after the detail response and passed to
     * WebSocketManager2.subscribe.
     */
    var chartPeriod: String = "0"
    /**
     * Replaced from the crypto symbol lookup in applyAssetData. It labels the depth map for
     * contracts.
     */
    private var quoteToken = "USD"
    /**
     * Replaced by the spot symbol's base token id. loadTokenInfo uses it for tradable isNonFinance
     * assets.
     */
    private var baseToken = "BTC"
    /**
     * Prefs key for the saved period. setupTradingSection switches it to key_kline_f_period for
     * the other layout, so the two kinds of asset remember separate periods.
     */
    private var klinePeriodKey = "key_kline_b_period"

    /**
     * Tag of the period the chart currently shows. History responses, socket k-lines and WSResult
     * pushes for any other period are dropped.
     */
    private var period = ""              //周期
    /**
     * Blocks loadKLineData while a history request is in flight. It is cleared in both history
     * callbacks and after a multi-candle socket snapshot.
     */
    private var loading = false
    /**
     * Written through the categoryId setter and read through getPrecision. It must match
     * WSResult.pos, and it is passed to subscribe.
     */
    private var position = 4
    var unit: String = ""

    /**
     * After a load-more it equals that request's start timestamp. loadKLineData refuses a second
     * load-more with the same timestamp, so paging stops once older history comes back empty.
     */
    private var lastTimestamp = 0L     //最后一次加载时间戳
    /**
     * Holds the detail response's lc while asset.mopen is false, so the first live push can put it
     * back into asset.lc.
     */
    private var pendingClose = 0f
    /**
     * Sums of price times amount over the shown bid and ask levels. updateDepth rebuilds them from
     * zero on each depth update.
     */
    private var buyTotal = 0f
    private var sellTotal = 0f
    /**
     * Time of the last accepted depth push. onWsDepthData drops pushes that arrive within 700 ms
     * of it.
     */
    private var lastDepthTime : Long = 0
    /**
     * Time of the last accepted k-line push, giving a 200 ms throttle. requestKLineSnapshot resets
     * it to 0 so its reply is not dropped.
     */
    private var lastKlineTime : Long = 0
    /**
     * Half the mean notional per order-book row. It is the base for the buyPB and sellPB bar
     * percentages.
     */
    private var averageDepth = 1f
    /**
     * 0 for buy, 1 for sell, -1 for none. onEvent replays the remembered side after an
     * AccountChangedEvent.
     */
    private var pendingOrderSide = -1

    /**
     * Working copy of the chart's candles. Its last element is the candle that live pushes update
     * or extend, and load-more paging starts from its first element.
     */
    private var klineDatas = ArrayList<KLineEntity>()
    /**
     * Ask and bid levels for the depth map. They are rebuilt on every depth update and drawn only
     * when both sides have at least two entries.
     */
    private val askDepth: ArrayList<DepthBuySellData> = ArrayList()
    private val bidDepth: ArrayList<DepthBuySellData> = ArrayList()
    /**
     * Order-book rows. They are reused in place once at least 20 exist, so the adapter keeps
     * stable rows between updates.
     */
    private val traderItems = ArrayList<AdapterItem<*>>()

    private val kLineAdapter: KLineChartAdapter by lazy { KLineChartAdapter() }
    /**
     * getDecimals() is read once, when this adapter is first accessed.
     */
    private val traderAdapter: BuySellTraderAdapter by lazy { BuySellTraderAdapter(getDecimals()) }

    /**
     * Shown on the more tab while the extra period row is open. arrowDownIcon is shown while the
     * row is closed.
     */
    private val arrowUpIcon: Drawable by lazy { FoldIconProvider.instance()!! }
    private val arrowDownIcon: Drawable by lazy { UnfoldIconProvider.instance()!! }

    /**
     * Each tab's tag is the period string passed to loadKLineData, and updatePeriodSelection
     * highlights the tab whose tag equals the current period.
     */
    private val periodTabs : List<TextView> by lazy {
        listOf(
            requireView().findViewById<TextView>(ViewIds.kline_time_line), requireView().findViewById<TextView>(ViewIds.kline_time_min1), requireView().findViewById<TextView>(ViewIds.kline_time_min5),
            requireView().findViewById<TextView>(ViewIds.kline_time_min15), requireView().findViewById<TextView>(ViewIds.kline_time_min30), requireView().findViewById<TextView>(ViewIds.kline_time_hour1),
            requireView().findViewById<TextView>(ViewIds.kline_time_hour2), requireView().findViewById<TextView>(ViewIds.kline_time_hour4), requireView().findViewById<TextView>(ViewIds.kline_time_hour6),
            requireView().findViewById<TextView>(ViewIds.kline_time_hour12), requireView().findViewById<TextView>(ViewIds.kline_time_day), requireView().findViewById<TextView>(ViewIds.kline_time_week),
            requireView().findViewById<TextView>(ViewIds.kline_time_month)
        )
    }
    /**
     * While one of these tabs is selected, the more tab keeps its default label and accent tint.
     * Any other period makes the more tab show that period's text instead.
     */
    private val moreTabs : List<TextView> by lazy {
        listOf(
            requireView().findViewById<TextView>(ViewIds.kline_time_line), requireView().findViewById<TextView>(ViewIds.kline_time_min15), requireView().findViewById<TextView>(ViewIds.kline_time_hour1),
            requireView().findViewById<TextView>(ViewIds.kline_time_hour4), requireView().findViewById<TextView>(ViewIds.kline_time_day)
        )
    }
    /**
     * The list order is the index given to mainDraw and saved under key_kline_main.
     */
    private val mainIndicatorTabs : List<TextView> by lazy {
        listOf(
            requireView().findViewById<TextView>(ViewIds.kline_main_ma), requireView().findViewById<TextView>(ViewIds.kline_main_boll), requireView().findViewById<TextView>(ViewIds.kline_main_none)
        )
    }
    /**
     * Indices 0 to 2 go to setChildDraw. The last entry hides the sub chart, and its index 3 is
     * also the default read from key_kline_sub.
     */
    private val subIndicatorTabs : List<TextView> by lazy {
        listOf(
            requireView().findViewById<TextView>(ViewIds.kline_sub_macd), requireView().findViewById<TextView>(ViewIds.kline_sub_kdj), requireView().findViewById<TextView>(ViewIds.kline_sub_rsi)
            , requireView().findViewById<TextView>(ViewIds.kline_sub_hide)
        )
    }

    /**
     * Gives a 20 ms vibration each time the chart's selected candle changes.
     */
    private val selectionListener = BaseKLineChartView.OnSelectedChangedListener { _, _, _ ->
        vibrator?.vibrate(20L)
    }
    /**
     * Reused for the visibility test in onWsDepthData, so no Rect is allocated per push.
     */
    private val visibleRect = Rect()
    /**
     * Deferred UI pass after a depth update. It redraws the chart and prices, draws the depth map
     * only when each side has at least two levels, then pushes traderItems to the list. It does
     * nothing once the fragment is detached.
     */
    private val refreshRunnable = Runnable {
        if (isDetachedState()) return@Runnable
        updateChartAndPrices()
        if (bidDepth.size >= 2 && askDepth.size >= 2) {
            requireView().findViewById<DepthMapView>(ViewIds.detail_depth).setData(
                bidDepth, askDepth, if (isContract) quoteToken else "", if (isContract) AppUiHelper.continueText else "",
                getDecimals(), getDecimals()
            )
        }
        traderAdapter.setItems(traderItems)
        traderAdapter.notifyDataSetChanged()
    }

    /**
     * An empty id closes the screen at once. Otherwise the order matters: setAssetId before
     * anything reads symbol, the chart before data can arrive, and loadAssetData before
     * setupTradingSection reads the saved period.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        if (assetId.isEmpty()) {
            AppUiHelper.showToast("Error, asset id invalid")
            finishFragment()
            return
        }
        setAssetId(assetId)
        setTitle(fname)
        setupKLineChart()
        loadAssetData()
        setupTradingSection()
    }

    /**
     * 初始化k线图表
     */
    private fun setupKLineChart() {
        // Configures the chart: adapter, a 4×5 grid, selection vibration, closing the extra period
        // row on focus, paging, the loading view and the minimum X scale. It then restores the
        // saved line mode and indicators.
        requireView().findViewById<KLineChartView>(ViewIds.kline_chart).adapter = kLineAdapter
        requireView().findViewById<KLineChartView>(ViewIds.kline_chart).setGridRows(4)
        requireView().findViewById<KLineChartView>(ViewIds.kline_chart).setGridColumns(5)
        // The chart takes three fifths of the screen height minus the navigation bar. For example,
        // (2000 − 100) × 3 / 5 = 1140 px.
        requireView().findViewById<KLineChartView>(ViewIds.kline_chart).layoutParams.height =
            (AppUiHelper.screenHeight - AppUiHelper.navBarHeight) * 3 / 5
        requireView().findViewById<KLineChartView>(ViewIds.kline_chart).setOnSelectedChangedListener(selectionListener)
        // If the chart asks for focus while the extra period row is open, clicking the more tab
        // closes the row and flips its arrow icon.
        requireView().findViewById<KLineChartView>(ViewIds.kline_chart).setOnNeedFocusListener { needFocus ->
            if (needFocus && requireView().findViewById<LinearLayout>(ViewIds.kline_more_layout).visibility == View.VISIBLE) {
                requireView().findViewById<RTextView>(ViewIds.kline_time_more).performClick()
            }
        }
        // When the chart scrolls to its left edge, older history is paged in from the first
        // candle's timestamp. isNonFinance charts and empty charts do not page.
        requireView().findViewById<KLineChartView>(ViewIds.kline_chart).setOnNeedLoadMoreListener {
            if (!isNonFinance && klineDatas.isNotEmpty()) loadKLineData(period, klineDatas.first().timestamp)
        }
        requireView().findViewById<TextView>(ViewIds.detail_news_more).setOnClick(this)
        requireView().findViewById<KLineChartView>(ViewIds.kline_chart).setLoadingView(SpinKitView(hostActivity))
        requireView().findViewById<KLineChartView>(ViewIds.kline_chart).showLoading()
        requireView().findViewById<KLineChartView>(ViewIds.kline_chart).setScaleXMin(0.5f)

        for (it in periodTabs) it.setOnClick(this)
        for (it in mainIndicatorTabs) it.setOnClick(this)
        for (it in subIndicatorTabs) it.setOnClick(this)
        requireView().findViewById<RTextView>(ViewIds.kline_time_more).setOnClick(this)
        requireView().findViewById<ImageView>(ViewIds.kline_full_screen).setOnClick(this)

        // performClick on the saved indices runs the onClick branches, so the highlight, the
        // chart's indicator and the saved preference are all applied the same way as a user tap.
        // The defaults are main index 0 and sub index 3.
        lineChart = Prefs.getBoolean2("key_kline_is_line", false)
        requireView().findViewById<KLineChartView>(ViewIds.kline_chart).setMainDrawLine(lineChart)
        mainIndicatorTabs[Prefs.getInt2("key_kline_main", 0)].performClick()
        subIndicatorTabs[Prefs.getInt2("key_kline_sub", 3)].performClick()
    }

    /**
     * 请求k线历史数据
     *
     * @param startTimestamp 加载更多时为当前第一条k线的时间戳，否则为0
     */
    private fun requestKLineHistory(klinePeriod: String, startTimestamp: Long) {
        // Sets loading before the request so loadKLineData rejects overlapping calls until one of
        // the callbacks clears it.
        loading = true
        KlineHistoryResult.getResponse(assetId, klinePeriod, startTimestamp, object : MexCallBack {
            override fun onResponse(response: Response) {
                // loading is cleared and the spinner hidden before the period check. A response
                // for a period the user has already left still frees the guard, but its candles
                // are dropped.
                if (isDetachedState()) return
                loading = false
                requireView().findViewById<KLineChartView>(ViewIds.kline_chart).hideLoading()
                if (period != klinePeriod) return
                if (!AppUiHelper.handleResponse(response)) return
                if (response is KlineHistoryResult) {
                    // For an empty load-more page, the start timestamp is stored in lastTimestamp
                    // so the next scroll to the same edge does not request it again.
                    if (response.data?.trendbarList.isNullOrEmpty()) {
                        if (AppSession.isTestEnv()) {
                            AppUiHelper.showToast("No data in this period")
                        }
                        if (startTimestamp > 0) lastTimestamp = startTimestamp
                        return
                    }

                    // The newest candle takes the asset's current ask before any scaling.
                    val endKLine = response.data?.trendbarList?.lastOrNull()
                    endKLine?.ask = asset.ask
                    response.data?.trendbarList?.forEach {
                        it.period = klinePeriod
                        // Every OHLC value is multiplied by the response's spread, then chvl and
                        // chpg are recomputed from the scaled values. For example, open 100 and
                        // close 103 give chvl 3 and chpg 3.
                        it.high = it.high * response.data!!.spread
                        it.low = it.low * response.data!!.spread
                        it.open = it.open * response.data!!.spread
                        it.close = it.close * response.data!!.spread
                        it.chvl = it.close - it.open
                        it.chpg = it.chvl * 100 / it.open
                    }
                    //收市中且有bid时，最后一条的close替换为asset bid
                    if (!asset.mopen && asset.bid > 0f) {
                        // The close is replaced by asset.bid, and high or low are widened so the
                        // candle still contains it. For example, high 10 with bid 10.5 raises high
                        // to 10.5.
                        response.data?.trendbarList?.lastOrNull()?.let {
                            it.close = asset.bid
                            it.chvl = it.close - it.open
                            it.chpg = it.chvl * 100 / it.open
                            if (it.low > asset.bid) it.low = asset.bid
                            if (it.high < asset.bid) it.high = asset.bid
                        }
                    }
                    // The subscription starts only after the data has been set, because
                    // subscribeKlineData returns while klineDatas is empty.
                    setKLineData(klinePeriod, startTimestamp, response.data!!.trendbarList!!)

                    //订阅k线数据源
                    subscribeKlineData()
                }
            }

            override fun onFailure(e: Exception) {
                if (isDetachedState()) return
                loading = false
                requireView().findViewById<KLineChartView>(ViewIds.kline_chart).hideLoading()
            }
        })
    }

    /**
     * 请求k线历史数据
     */
    private fun loadKLineData(klinePeriod: String, timestamp: Long) {
        // Rejects a load while another one is running. It also rejects a load-more whose timestamp
        // equals the last empty or loaded page.
        if (loading) return
        if (timestamp > 0 && timestamp == lastTimestamp) return
        // The old subscription is cancelled before period is overwritten, because
        // cancelKlineSubscription builds the topic from the current period.
        if (isNonFinance) cancelKlineSubscription()
        period = klinePeriod
        // The tab highlight moves right away, before any data for the new period has arrived.
        updatePeriodSelection(klinePeriod)
        if (isNonFinance) requestKLineSnapshot()
        else requestKLineHistory(klinePeriod, timestamp)
    }

    /**
     * 设置k线数据
     */
    private fun setKLineData(
        klinePeriod: String,
        ts: Long,
        datas: ArrayList<KLineEntity>
    ) {
        // The chart may be gone if the view was destroyed before the response arrived.
        if (view?.findViewById<KLineChartView>(ViewIds.kline_chart) == null) return
        requireView().findViewById<KLineChartView>(ViewIds.kline_chart).hideLoading()
        updatePeriodSelection(klinePeriod)
        klineDatas = datas
        lastTimestamp = ts
        // A positive ts means a load-more page that is prepended to the chart. If the page's last
        // candle has the same timestamp as the chart's first, the duplicate is removed. Indicators
        // are then recomputed over the whole adapter list, and klineDatas is refilled from it.
        if (ts > 0) {
            if (datas.isEmpty()) {
                // An empty page leaves the chart unchanged and points klineDatas back at the
                // adapter's data.
                klineDatas = kLineAdapter.datas
                return
            }
            if ((klineDatas.last()).timestamp == kLineAdapter.datas.first().timestamp) {
                klineDatas.removeAt(klineDatas.size - 1)
            }
            kLineAdapter.addHeaderData(klineDatas)
            DataHelper.calculate(kLineAdapter.datas)
            klineDatas.clear()
            klineDatas.addAll(kLineAdapter.datas)
        } else {
            // ts of 0 means a fresh load. Indicators are calculated before the candles are
            // appended, and the horizontal scale is reset to 1.
            DataHelper.calculate(datas)
            kLineAdapter.addFooterData(klineDatas)
            requireView().findViewById<KLineChartView>(ViewIds.kline_chart).scaleX = 1f
        }
        kLineAdapter.notifyDataSetChanged()
    }

    override fun onClick(v: View?) {
        if (v == null) return
        when {
            periodTabs.contains(v) -> {
                // A tap on the period that is already selected is ignored. Otherwise the line mode
                // is set by whether the line tab was pressed, and a fresh load (timestamp 0) for
                // the tab's tag starts.
                if (!v.isSelected) {
                    lineChart = v == requireView().findViewById<TextView>(ViewIds.kline_time_line)
                    Prefs.putBoolean2("key_kline_is_line", lineChart)
                    requireView().findViewById<KLineChartView>(ViewIds.kline_chart).setMainDrawLine(lineChart)
                    loadKLineData(v.tag.toString(), 0)
                }
                return
            }

            mainIndicatorTabs.contains(v) -> {
                // Selects only the tapped tab, then passes its index to mainDraw and saves it.
                mainIndicatorTabs.forEach { it.isSelected = (v == it) }
                val position = mainIndicatorTabs.indexOfFirst { it === v }
                requireView().findViewById<KLineChartView>(ViewIds.kline_chart).mainDraw(position)
                Prefs.putInt2("key_kline_main", position)
                return
            }

            subIndicatorTabs.contains(v) -> {
                subIndicatorTabs.forEach { it.isSelected = (v == it) }
                val position = subIndicatorTabs.indexOfFirst { it === v }
                // The hide tab removes the sub chart. The other tabs pass their index to
                // setChildDraw. Either way the index is saved, so hide is restored as 3.
                if (v == requireView().findViewById<TextView>(ViewIds.kline_sub_hide)) {
                    requireView().findViewById<KLineChartView>(ViewIds.kline_chart).hideChildDraw()
                } else {
                    requireView().findViewById<KLineChartView>(ViewIds.kline_chart).setChildDraw(position)
                }
                Prefs.putInt2("key_kline_sub", position)
                return
            }
        }
        when (v) {
            requireView().findViewById<RTextView>(ViewIds.kline_time_more) -> {
                // Toggles the extra period row and sets the arrow to match: down when the row is
                // closed, up when it is open.
                requireView().findViewById<LinearLayout>(ViewIds.kline_more_layout).visibility = if (requireView().findViewById<LinearLayout>(ViewIds.kline_more_layout).visibility != View.GONE) View.GONE else View.VISIBLE
                (v as RTextView).setTrendIcon(if (requireView().findViewById<LinearLayout>(ViewIds.kline_more_layout).visibility == View.GONE) arrowDownIcon else arrowUpIcon)
            }
            requireView().findViewById<ImageView>(ViewIds.kline_full_screen) -> FragmentNavigator.showKline(assetId, fname)
            requireView().findViewById<TextView>(ViewIds.detail_news_more) -> FragmentNavigator.showNewsList(assetId)
            // Buy and sell map to sides 0 and 1 in placeOrder.
            requireView().findViewById<LinearLayout>(ViewIds.detail_buy) -> placeOrder(true)
            requireView().findViewById<LinearLayout>(ViewIds.detail_sell) -> placeOrder(false)
        }
    }

    private fun placeOrder(buy: Boolean) {
        // The side is remembered before any checks, so onEvent can repeat this order after an
        // account change.
        pendingOrderSide = if (buy) 0 else 1
        // Logged out, the status can't load (loadDemoCoinStatus returns without answering), so
        // showOrder asks for the login.
        val isDemoCoin = AppSession.isLoggedIn && AppUiHelper.cryptoTokenIds.contains(asset.id)
        if (isDemoCoin) {
            // For the coins in cryptoTokenIds while logged in, sortMode −1 means the status is not
            // loaded yet, so the status is fetched and this method runs again. 0 shows the
            // demo-coin tip and stops. 1 or more falls through to showOrder.
            if (AppSession.sortMode < 1) {
                if (AppSession.sortMode == -1) {
                    AppUiHelper.showLoadingDialog()
                    DataLoader.loadDemoCoinStatus(object : MexCallBack {
                        override fun onResponse(response: Response) {
                            // The reply is judged by the refreshed sortMode. −1 still counts as a
                            // failure, 0 shows the tip, and 1 retries placeOrder, which now
                            // reaches showOrder.
                            when (AppSession.sortMode) {
                                -1 -> onFailure(Exception())
                                0 -> AppUtils.showDemoCoinTip()
                                1 -> placeOrder(buy)
                            }
                        }

                        override fun onFailure(e: Exception) {
                            AppUiHelper.showShortToast(R.string.try_again_later)
                        }
                    })
                } else {
                    AppUtils.showDemoCoinTip()
                }
                return
            }
        }
        FragmentNavigator.showOrder(asset, if (buy) 0 else 1)
    }

    /**
     * Stores into position and reads back through getPrecision.
     */
    override var categoryId: Int
        get() = getPrecision()
        set(value) {
            position = value
        }

    fun getPrecision(): Int {
        return position
    }

    /**
     * 取消K线订阅
     */
    private fun cancelKlineSubscription() {
        // Sends a cancel for the kline topic of the current period, so it must run while period
        // still holds the old value.
        WebSocketManager.send(symbol, "kline_$period", "cancel")
    }

    private fun updateDepth(result: WSBHEXResult.BHEXResult) {
        // With fewer than 20 rows the list is rebuilt from scratch. From 20 rows on, the existing
        // row objects are updated in place.
        if (traderItems.size < 20) {
            traderItems.clear()
        }
        askDepth.clear()
        bidDepth.clear()
        buyTotal = 0f
        sellTotal = 0f
        // Each side is capped at its first 20 levels.
        val bidItems = result.b?.let { if (it.size > 20) it.subList(0, 20) else it }
        val askItems = result.a?.let { if (it.size > 20) it.subList(0, 20) else it }
        val maxSize = maxOf(bidItems?.size ?: 0, askItems?.size ?: 0)
        for (i in 0 until maxSize) {
            // Index i reuses an existing row while one exists, otherwise it makes a new row. A new
            // row gets a new BuySellTrader because its item is null.
            val traderItem = if (i in 0 until traderItems.size) {
                traderItems[i] as BuySellTraderAdapter.BuySellTraderItem
            } else {
                BuySellTraderAdapter.BuySellTraderItem()
            }
            val trader = traderItem.item ?: BuySellTrader()
            val bidData = bidItems?.getOrNull(i)
            trader.buyPrice = bidData?.getOrNull(0).orEmpty()
            // A missing level shows an empty price and amount 0, and it adds nothing to the totals
            // or the depth lists.
            trader.buyAmount = if (bidData == null || bidData.getOrNull(1) == null) 0f else bidData[1].parseFloat()
            if (bidData != null) {
                buyTotal += bidData[0].parseFloat() * bidData[1].parseFloat()
                bidDepth.add(DepthBuySellData(bidData[0].parseFloat(), bidData[1].parseFloat()))
            }

            val askData = askItems?.getOrNull(i)
            trader.sellPrice = askData?.getOrNull(0).orEmpty()
            trader.sellAmount = if (askData == null || askData.getOrNull(1) == null) 0f else askData[1].parseFloat()
            if (askData != null) {
                sellTotal += askData[0].parseFloat() * askData[1].parseFloat()
                askDepth.add(DepthBuySellData(result.a!![i][0].parseFloat(), result.a!![i][1].parseFloat()))
            }

            // Only rows beyond the existing list are attached and appended. Reused rows were
            // already changed in place.
            if (i !in 0 until traderItems.size) {
                traderItem.item = trader
                traderItems.add(traderItem)
            }
        }
        // Example: buyTotal 300 and sellTotal 500 over 4 rows give averageDepth 800 / 4 / 2 = 100.
        // Then a bid row at price 2 with amount 30 gets buyPB 100 − 60 = 40, and an ask row with
        // the same figures gets sellPB 60.
        averageDepth = (buyTotal + sellTotal) / traderItems.size / 2
        traderItems.forEach {
            val trader = it.item as BuySellTrader
            trader.buyPB = (100f - trader.buyPrice.parseFloat() * trader.buyAmount / averageDepth * 100f)
            trader.sellPB = (trader.sellPrice.parseFloat() * trader.sellAmount / averageDepth * 100f)
        }
        // The UI work is handed to refreshRunnable instead of being done inside the socket
        // handler.
        AppUiHelper.postDelayed2(refreshRunnable)
    }

    /**
     * 请求k线数据
     */
    private fun requestKLineSnapshot() {
        // The snapshot answering this comes at once: the push throttle must not drop it.
        lastKlineTime = 0L
        // Asks the socket for the current period with a limit of 200. A multi-candle reply is
        // handled by the first branch of applyWsKlines.
        WebSocketManager.send(symbol, "kline_$period", params = "{\"limit\":200}")
    }

    /**
     * 订阅k线数据源
     */
    private fun subscribeKlineData() {
        // Subscribes only while this fragment is current and after the chart holds candles. It
        // passes position, chartPeriod and period along.
        if (AppUiHelper.currentFragment !== this) return
        if (klineDatas.isNotEmpty()) WebSocketManager2.subscribe(position, chartPeriod, 3, period)
    }

    private fun applyWsKlines(result: List<WSBHEXResult.BHEXResult>) {
        //历史k线数据
        if (result.size > 1) {
            // A multi-item reply replaces the whole chart. A close of 0 or less falls back to the
            // open, and the adapter is cleared before a fresh set with ts 0.
            val data = ArrayList<KLineEntity>()
            for (it in result) {
                val kLineEntity = KLineEntity()
                kLineEntity.period = period
                kLineEntity.high = it.h
                kLineEntity.close = it.c
                if (kLineEntity.close <= 0f) kLineEntity.close = it.o
                kLineEntity.low = it.l
                kLineEntity.open = it.o
                kLineEntity.timestamp = it.t
                kLineEntity.volume = it.v.parseFloat()
                kLineEntity.chvl = kLineEntity.close - kLineEntity.open
                kLineEntity.chpg = kLineEntity.chvl * 100 / kLineEntity.open
                data.add(kLineEntity)
            }
            loading = false
            kLineAdapter.clearData()
            setKLineData(period, 0, data)

        } else if (result.size == 1) {
            //实时k线数据
            if (klineDatas.size <= 0) {
                // A single live candle with no history yet cannot be merged, so a full snapshot is
                // requested instead.
                requestKLineSnapshot()
                return
            }

            val res = result[0]
            if (tmpData == null) {
                tmpData = WSResult()
                tmpData!!.pos = position
            }
            tmpData!!.period = period
            // Values are multiplied by 10^digits so that onWsData, which divides by the same
            // factor, gets them back unchanged.
            tmpData!!.ask = res.c.let { it * 10.0.pow(digits).toFloat() }
            tmpData!!.high = res.h.let { it * 10.0.pow(digits).toFloat() }
            tmpData!!.low = res.l.let { it * 10.0.pow(digits).toFloat() }
            tmpData!!.open = res.o.let { it * 10.0.pow(digits).toFloat() }
            tmpData!!.timestamp = res.t
            tmpData!!.volume = res.v.parseFloat()
            onWsData(tmpData!!)
        }
    }

    private fun onWsDepthData(result: WSBHEXResult) {
        // At most one depth update per 700 ms.
        if (System.currentTimeMillis() - lastDepthTime < 700L) return
        if (view?.findViewById<MexRecyclerView>(ViewIds.detail_buy_sell) == null) return
        // While the order-book list is off screen, updates are skipped. The first fill is let
        // through while the adapter is still empty.
        if (!requireView().findViewById<MexRecyclerView>(ViewIds.detail_buy_sell).getGlobalVisibleRect(visibleRect) && traderAdapter.itemCount > 0) {
            return
        }
        // Only the first merged-depth entry is used. Updates where both sides are empty are
        // dropped.
        val res = result.data!![0]
        if (res.a.isNullOrEmpty() && res.b.isNullOrEmpty()) return
        updateDepth(res)
        lastDepthTime = System.currentTimeMillis()
    }

    private fun onWsKlineData(result: WSBHEXResult) {
        // At most one k-line update per 200 ms. The timestamp is stamped when the work is posted,
        // not when it runs.
        if (System.currentTimeMillis() - lastKlineTime < 200L) return
        if (result.data.isNullOrEmpty()) return
        // The parsing and chart update are queued on the main handler with no delay, so they run
        // on the main thread's queue.
        AppSession.mainHandler.postDelayed({ applyWsKlines(result.data!!) }, 0L)
        lastKlineTime = System.currentTimeMillis()
    }

    private fun onWsRealtimeData(result: List<WSBHEXResult.BHEXResult>) {
        if (result.isNullOrEmpty()) return
        val res = result[0]
        // The realtime close becomes the bid. lc is set to the open, so the change labels measure
        // against that open.
        asset.bid = res.c
        asset.open = res.o
        asset.lc = asset.open
    }

    override fun onBhexData(result: WSBHEXResult) {
        // Pushes for other symbols, and any push after detaching, are dropped. Only k-lines whose
        // klineType equals the current period are passed on.
        if (result.symbol != symbol) return
        if (isDetachedState()) return
        when {
            result.topic == "mergedDepth" -> onWsDepthData(result)
            result.topic == "kline" && result.params?.klineType == period -> onWsKlineData(result)
            result.topic == "realtimes" && !result.data.isNullOrEmpty() -> onWsRealtimeData(result.data!!)
        }
    }

    override fun requestData() {
        // isNonFinance assets ask for a k-line snapshot, merged depth at the asset's scale, and
        // realtime quotes over the socket. Others only renew the k-line subscription.
        if (isNonFinance) {
            requestKLineSnapshot()
            WebSocketManager.send(symbol, "mergedDepth", params = "{\"dumpScale\":${asset.scale}}")
            WebSocketManager.send(symbol, "realtimes")
        } else {
            subscribeKlineData()
        }
    }

    override fun onWsData(data: WSResult) {
        // Pushes for another position, another sid, or a detached fragment are dropped.
        if (data.pos != position || data.sid != asset.sid || isDetachedState()) return
        // 请求的k线周期和实时k线周期不一致时，直接返回
        if (period != data.period) return

        var currentKLine = klineDatas.lastOrNull() ?: return
        if (data.timestamp < currentKLine.timestamp) return //时间小于最新数据时戳，丢掉

        // A push with the same timestamp rewrites the last candle in place. A newer timestamp
        // starts a new candle that is appended.
        val upData = currentKLine.timestamp == data.timestamp
        AppUiHelper.updateAssetRate(asset.sid, data.bid, data.ask)         //更新rt
        // The raw bid and ask are published to the shared rate store first, then stored scaled. A
        // zero or negative value keeps the previous price.
        if (data.bid > 0f) asset.bid = data.bid / 10.0.pow(digits).toFloat()
        if (data.ask > 0f) asset.ask = data.ask / 10.0.pow(digits).toFloat()
        if (klineDatas.isEmpty()) return

        //未开盘，直接显示实时价
        if (!asset.mopen) {
            // The first live push marks the asset as mopen, hides the banner and restores the lc
            // saved in pendingClose.
            asset.mopen = true
            requireView().findViewById<TextView>(ViewIds.detail_mot).hide()
            if (pendingClose > 0) {
                asset.lc = pendingClose
            }
        }

        if (!upData) currentKLine = KLineEntity()
        // open, high and low are taken from the push, scaled by 10^digits, while close and ask
        // come from the asset prices just updated.
        currentKLine.open = data.open / 10.0.pow(digits).toFloat()
        currentKLine.close = asset.bid
        currentKLine.ask = asset.ask
        currentKLine.high = data.high / 10.0.pow(digits).toFloat()
        currentKLine.low = data.low / 10.0.pow(digits).toFloat()
        currentKLine.volume = data.volume
        currentKLine.chvl = currentKLine.close - currentKLine.open
        currentKLine.chpg = currentKLine.chvl * 100 / currentKLine.open
        currentKLine.period = period
        // Only a new candle triggers an indicator recalculation and an append to the adapter. An
        // in-place update is redrawn by updateChartAndPrices.
        if (!upData) {
            currentKLine.timestamp = data.timestamp
            klineDatas.add(currentKLine)
            DataHelper.calculate(klineDatas)
            kLineAdapter.addFooterData(klineDatas)
            kLineAdapter.notifyDataSetChanged()
        }
        updateChartAndPrices()
    }

    fun onRealtimeQuote() {
        // Runs only once a bid is known. It then takes the cached raw rate for this sid and scales
        // it by 10^digits.
        if (asset.bid <= 0) return
        AppUiHelper.findAssetRate(asset.sid)?.let {
            asset.bid = it.bid / 10.0.pow(digits).toFloat()
            asset.ask = it.ask / 10.0.pow(digits).toFloat()
            updateChartAndPrices()
        }
    }

    /**
     * 设置更多周期的文本
     */
    private fun updatePeriodSelection(klinePeriod: String) {
        // Returns if the view is gone. Otherwise it highlights the tab whose tag matches, resolves
        // the min1 and line tabs from lineChart, saves the period under klinePeriodKey, and then
        // sets the more tab's label and tint.
        if (view?.findViewById<TextView>(ViewIds.kline_time_min1) == null) return
        periodTabs.forEach {
            it.isSelected = (klinePeriod == it.tag)
        }
        if (klinePeriod == requireView().findViewById<TextView>(ViewIds.kline_time_min1).tag) {
            requireView().findViewById<TextView>(ViewIds.kline_time_line).isSelected = lineChart
            requireView().findViewById<TextView>(ViewIds.kline_time_min1).isSelected = !lineChart
        }
        Prefs.putString2(klinePeriodKey, klinePeriod)

        var isSelectMore = false
        moreTabs.forEach {
            if (it.isSelected) {
                requireView().findViewById<RTextView>(ViewIds.kline_time_more).text = AppUiHelper.getText(R.string.kline_more)
                requireView().findViewById<RTextView>(ViewIds.kline_time_more).setTintColor(AppUiHelper.getAccentColor())
                isSelectMore = true
            }
        }
        if (!isSelectMore) {
            periodTabs.forEach {
                if (klinePeriod == it.tag) {
                    requireView().findViewById<RTextView>(ViewIds.kline_time_more).text = it.text
                    requireView().findViewById<RTextView>(ViewIds.kline_time_more).setTintColor(AppUiHelper.getColor(R.color.golden3))
                }
            }
        }
    }

    /**
     * 更新图表和价格文本
     */
    private fun updateChartAndPrices() {
        if (view?.findViewById<KLineChartView>(ViewIds.kline_chart) == null) return
        requireView().findViewById<KLineChartView>(ViewIds.kline_chart).invalidate()
        updateChangeLabels()
        // When isTradable() is true the buy and sell price labels are left alone.
        // setupTradingSection hides them in the isNonFinance case.
        if (isTradable()) return
        if (asset.bid > 0f) requireView().findViewById<TextView>(ViewIds.detail_sell_price).text = asset.bid.formatWithSymbol(getDecimals(), unit)
        if (asset.ask > 0f) requireView().findViewById<TextView>(ViewIds.detail_buy_price).text = asset.ask.formatWithSymbol(getDecimals(), unit)
    }

    private fun updateChangeLabels() {
        // Example: bid 105 and lc 100 give chgv 5 and chpg 5. Only a positive chpg picks the up
        // colour and icon, so zero counts as down.
        if (asset.bid <= 0f) return
        asset.chgv = asset.bid - asset.lc
        asset.chpg = asset.chgv * 100 / asset.lc
        requireView().findViewById<TextView>(ViewIds.detail_price).text = asset.bid.formatWithSymbol(getDecimals(), unit)
        requireView().findViewById<RTextView>(ViewIds.kline_change).text = asset.chgv.formatWithSymbol(getDecimals(), unit)
        requireView().findViewById<RTextView>(ViewIds.kline_chpg).text = asset.chpg.formatPercent()
        requireView().findViewById<RTextView>(ViewIds.kline_change).setTextColor(AppUiHelper.getColorByDirection(asset.chpg > 0))
        requireView().findViewById<RTextView>(ViewIds.kline_chpg).setTextColor(AppUiHelper.getColorByDirection(asset.chpg > 0))
        requireView().findViewById<RTextView>(ViewIds.kline_change).setTrendIcon(AppUiHelper.getTrendIcon(asset.chpg > 0))
        requireView().findViewById<RTextView>(ViewIds.kline_chpg).setTrendIcon(AppUiHelper.getTrendIcon(asset.chpg > 0))
    }

    /**
     * 请求资产详情
     */
    private fun loadAssetData() {
        // applyAssetData(null) sets digits, decimals and the chart's dot count from the blank
        // asset before any response arrives. Tradable isNonFinance assets load token info two
        // seconds later instead of news.
        applyAssetData(null)
        requestAssetDetail()
        if (!isNonFinance) loadNews() else {
            if (isTradable()) {
                AppSession.mainHandler.postDelayed({ loadTokenInfo(baseToken) }, 2000L)
            }
        }
    }

    private fun applyAssetData(data: Asset?) {
        if (data != null) {
            asset = data
        }
        asset.id = assetId
        if (fname.isNotEmpty()) {
            asset.fname = fname
        }
        // isNonFinance forces dgts 0 and base USD, then reads quote token and scale from the
        // contract or spot symbol lookup. Contracts also take the continue text as unit and a
        // minimum lot of 1.
        if (isNonFinance) {
            asset.dgts = 0
            asset.base = "USD"
            if (isContract) {
                AppUiHelper.findCryptoContractSymbol(symbol)?.let {
                    quoteToken = it.quoteTokenId
                    asset.scale = AppUiHelper.getDigitMergeDigits(it.digitMerge)
                }
                asset.unit = AppUiHelper.continueText
                asset.minLot = 1f
            } else {
                AppUiHelper.findCryptoSymbol(symbol)?.let {
                    quoteToken = it.quoteTokenId
                    baseToken = it.baseTokenId
                    asset.scale = AppUiHelper.getDigitMergeDigits(it.digitMerge)
                }
            }
        }

        digits = asset.dgts
        //精度
        setDecimals(asset.scale)
        requireView().findViewById<KLineChartView>(ViewIds.kline_chart).setDot(getDecimals())
        //更新rt
        AppUiHelper.updateAssetRate(asset.sid, asset.bid, asset.ask)
        // Prices arrive as raw integers. For example, dgts 3 turns 1234567 into 1234.567. The raw
        // values are sent to updateAssetRate before this division.
        asset.bid = asset.bid / 10.0.pow(digits.toDouble()).toFloat()
        asset.ask = asset.ask / 10.0.pow(digits.toDouble()).toFloat()
        asset.lc = asset.lc / 10.0.pow(digits.toDouble()).toFloat()
    }

    private fun requestAssetDetail() {
        AssetDetailResult.getResponse(assetId, object : MexCallBack {
            // Without the asset detail the screen cannot work, so a failure or a rejected response
            // closes the fragment.
            override fun onFailure(e: Exception) {
                if (isDetachedState()) return
                finishFragment()
            }

            override fun onResponse(response: Response) {
                if (!AppUiHelper.handleResponse(response, isDetachedState())) {
                    finishFragment()
                    return
                }

                if (response is AssetDetailResult && response.data != null) {
                    // isNonFinance keeps its own asset and copies only path, smry and iwl. Other
                    // assets are replaced entirely and then load instrument info.
                    if (isNonFinance) {
                        asset.path = response.data!!.path
                        asset.smry = response.data!!.smry
                        asset.iwl = response.data!!.iwl
                    } else {
                        applyAssetData(response.data)
                        //请求商品信息
                        loadInstrumentInfo()
                    }
                    loadKLineData(period, 0)
                    setTitle(asset.fname)
                    setMenuIcon(if (asset.iwl) R.drawable.icon_nav_liked else R.drawable.icon_nav_like)
                    //收市
                    if (!asset.mopen) {
                        // While asset.mopen is false, lc is kept in pendingClose and recomputed as
                        // bid − chgv. For example, bid 50 and chgv 2 give lc 48. The banner shows
                        // motf.
                        pendingClose = asset.lc
                        asset.lc = asset.bid - asset.chgv
                        requireView().findViewById<TextView>(ViewIds.detail_mot).text = java.lang.String.format(AppUiHelper.getText(R.string.market_open_in), asset.motf)
                        requireView().findViewById<TextView>(ViewIds.detail_mot).show()
                    }
                    unit = AppUiHelper.getCurrencySymbol(asset.base, asset.settle?.currency, asset.asn)

                    //开、收、高、低统计数据
                    response.data!!.smry?.let {
                        requireView().findViewById<TextView>(ViewIds.detail_open).text = it.open.formatWithSymbol(getDecimals(), unit)
                        requireView().findViewById<TextView>(ViewIds.detail_close).text = it.close.formatWithSymbol(getDecimals(), unit)
                        requireView().findViewById<TextView>(ViewIds.detail_high).text = it.high.formatWithSymbol(getDecimals(), unit)
                        requireView().findViewById<TextView>(ViewIds.detail_low).text = it.low.formatWithSymbol(getDecimals(), unit)
                    }

                    //商品类型
                    response.data!!.fea?.let {
                        // Adds one chip per asset class with a 12 dp start margin, and shows the
                        // heading only when at least one exists.
                        if (it.isNotEmpty()) {
                            val layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                            layoutParams.marginStart = AppUiHelper.dpToPxInt(12)
                            it.forEach { fe ->
                                val view = View.inflate(hostActivity, R.layout.item_asset_type, null)
                                view.findViewById<TextView>(R.id.item_asset_type_name).text = AppUiHelper.localizeCategory(fe.name)
                                view.findViewById<TextView>(R.id.item_asset_type_num).text = fe.assetCount.toString()
                                view.setOnClickListener(AssetClassClickListener(fe))
                                requireView().findViewById<LinearLayout>(ViewIds.detail_featured).addView(view, layoutParams)
                            }
                            requireView().findViewById<TextView>(ViewIds.detail_featured_txt).show()
                        }
                    }

                    chartPeriod = asset.sid.toString()

                    //同类商品
                    response.data!!.rast?.let {
                        if (it.isNotEmpty()) {
                            val layoutParams = LinearLayout.LayoutParams(
                                AppUiHelper.dpToPxInt(130), AppUiHelper.dpToPxInt(130)
                            )
                            layoutParams.marginStart = AppUiHelper.dpToPxInt(12)
                            // Inside this loop, asset is the related item, not the field. Each 130
                            // dp cube opens that asset's own detail screen.
                            it.forEach { asset ->
                                val view = View.inflate(hostActivity, R.layout.item_asset_cube, null)
                                view.findViewById<TextView>(R.id.item_asset_desc).text = asset.fname
                                view.findViewById<TextView>(R.id.item_asset_name).let { textView ->
                                    textView.text = asset.name
                                }
                                view.findViewById<TextView>(R.id.item_asset_change).let { textView ->
                                    textView.text = asset.chpg.formatPercent()
                                }

                                view.findViewById<TextView>(R.id.item_asset_name).setTextColor(AppUiHelper.getColorByDirection(asset.chpg > 0))
                                view.findViewById<TextView>(R.id.item_asset_change).setTextColor(AppUiHelper.getColorByDirection(asset.chpg > 0))
                                view.setOnClickListener(AssetClickListener(asset))
                                view.tag = asset
                                requireView().findViewById<LinearLayout>(ViewIds.detail_related).addView(view, layoutParams)
                            }
                            requireView().findViewById<TextView>(ViewIds.detail_also_invested).show()
                        }
                    }

                    //描述
                    requireView().findViewById<TextView>(ViewIds.detail_about).let {
                        it.text = response.data!!.desc
                    }

                    updateChartAndPrices()
                }
            }
        })
    }

    private fun loadNews() {
        NewsResult.getResponse(assetId, object : MexCallBack {
            override fun onResponse(response: Response) {
                if (!AppUiHelper.handleResponse(response, isDetachedState())) return
                // Shows the news block only for a non-empty list.
                if (response is NewsResult && !response.data.isNullOrEmpty()) {
                    requireView().findViewById<TextView>(ViewIds.detail_news_more).show()
                    requireView().findViewById<LinearLayout>(ViewIds.detail_news).show()

                    val layoutParams = LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT
                    )
                    layoutParams.topMargin = AppUiHelper.dpToPxInt(12)
                    response.data?.forEach {
                        val view = View.inflate(hostActivity, R.layout.item_news, null)
                        view.findViewById<TextView>(R.id.item_news_source).text = it.source + " " + AppUtils.formatPublishTime(it.dateTs)
                        view.findViewById<TextView>(R.id.item_news_title).text = it.title
                        val imageView: ImageView = view.findViewById(R.id.item_news_img)
                        imageView.loadImageUrl(it.picture, centerCrop = true, placeholder = R.drawable.icon_default)

                        view.setOnClickListener(NewsClickListener(it))
                        requireView().findViewById<LinearLayout>(ViewIds.detail_news).addView(view, layoutParams)
                        // This return leaves onResponse, so adding stops once the container holds
                        // more than two children.
                        if (requireView().findViewById<LinearLayout>(ViewIds.detail_news).childCount > 2) return
                    }
                }
            }

            override fun onFailure(e: Exception) {}
        })
    }

    private fun loadTokenInfo(tokenId: String) {
        // An empty token id skips the request.
        if (tokenId.isEmpty()) return
        TokenInfoResult.getResponse(tokenId, object : MexCallBack {
            override fun onResponse(response: Response) {
                if (!AppUiHelper.handleResponse(response, isDetachedState())) return
                if (response is TokenInfoResult) {
                    // The stub is inflated before its child views are looked up. Each field is
                    // filled from the response map by key.
                    if (view?.findViewById<TextView>(ViewIds.detail_intro) == null) return
                    val data = response.data
                    requireView().findViewById<TextView>(ViewIds.detail_intro).show()
                    requireView().findViewById<ViewStub>(ViewIds.detail_token_stub).inflate()
                    requireView().findViewById<TextView>(ViewIds.token_name).text = data.get("tokenName")
                    requireView().findViewById<TextView>(ViewIds.token_publish_time).text = data.get("publishTime")
                    requireView().findViewById<TextView>(ViewIds.token_max_supply).text = data.get("maxQuantitySupplied")
                    requireView().findViewById<TextView>(ViewIds.token_turnover).text = data.get("currentTurnover")
                    requireView().findViewById<TextView>(ViewIds.token_website).text = data.get("officialWebsiteUrl")
                    requireView().findViewById<TextView>(ViewIds.token_white_paper).text = data.get("whitePaperUrl")
                    requireView().findViewById<TextView>(ViewIds.token_explore).text = data.get("exploreUrl")
                    requireView().findViewById<TextView>(ViewIds.token_desc).text = data.get("description")
                }
            }

            override fun onFailure(e: Exception) {}
        })
    }

    /**
     * 加载品种信息
     */
    private fun loadInstrumentInfo() {
        requireView().findViewById<TextView>(ViewIds.detail_instrument_txt).show()
        requireView().findViewById<LinearLayout>(ViewIds.detail_instrument).show()
        // The lot size, step and leverage rows are added before the trading-time request. Leverage
        // shows only the first lvg entry, and stays blank when the list is empty.
        var view = FlowItemView(hostActivity)
        view.setLeftText(AppUiHelper.getText(R.string.ticket_size))
        view.setRightText("${asset.minLot.formatFloat()} - ${asset.maxLot.formatFloat()} ${AppUiHelper.localizeUnit(asset.unit)}")
        requireView().findViewById<LinearLayout>(ViewIds.detail_instrument).addView(view)
        view = FlowItemView(hostActivity)
        view.setLeftText(AppUiHelper.getText(R.string.trading_step))
        view.setRightText("${asset.stepLot.formatFloat()} ${AppUiHelper.localizeUnit(asset.unit)}")
        requireView().findViewById<LinearLayout>(ViewIds.detail_instrument).addView(view)
        view = FlowItemView(hostActivity)
        view.setLeftText(AppUiHelper.getText(R.string.leverage))
        asset.lvg.getOrNull(0)?.let { view.setRightText("${it.formatDecimal()}${AppUiHelper.leverageUnit}") }
        requireView().findViewById<LinearLayout>(ViewIds.detail_instrument).addView(view)

        InstrumentResult.getResponse(assetId, object : MexCallBack {
            override fun onResponse(response: Response) {
                if (!AppUiHelper.handleResponse(response, isDetachedState())) return
                if (response is InstrumentResult) {
                    val tradingTimes = response.data?.tradingTime ?: return
                    // Sessions are sorted by start and grouped per localized weekday. Several
                    // sessions on one day are joined with &. A session crossing midnight is split,
                    // e.g. Mon 22:00 to Tue 02:00 gives Mon "22:00 - 00:00" and Tue "00:00 -
                    // 02:00". The Tue entry overwrites any earlier Tue text.
                    val sortedTime = tradingTimes.sortedBy { it.start }
                    val timeMap = LinkedHashMap<String, String>()
                    sortedTime.forEach {
                        if (it.start > 0 && it.end > 0) {
                            val startD = AppUiHelper.localizeWeekday(DateUtil.weekFormat.format(it.start))
                            val endD = AppUiHelper.localizeWeekday(DateUtil.weekFormat.format(it.end))
                            val sEqual = startD == endD
                            val txt = "${DateUtil.hmFormat.format(it.start)} - ${if (sEqual) DateUtil.hmFormat.format(it.end) else "00:00"}"
                            if (timeMap.containsKey(startD)) {
                                timeMap[startD] = timeMap[startD] + "&$txt"
                            } else timeMap[startD] = txt
                            //已经过了零点，另起一个key
                            if (!sEqual) {
                                timeMap[endD] = "00:00 - ${DateUtil.hmFormat.format(it.end)}"
                            }
                        }
                    }
                    val timeMap2 = LinkedHashMap<String, String>()
                    // Days with identical text are merged. If an earlier key has the same value,
                    // the last such key is replaced by its first part plus a dash and the current
                    // day. For example, Mon, Tue and Wed become Mon-Tue and then Mon-Wed.
                    for ((key, value) in timeMap) {
                        //先判断timeMap2有没有和value相同的time
                        if (timeMap2.containsValue(value)) {
                            val timeMap3 = LinkedHashMap<String, String>()
                            for ((k, v) in timeMap2) {
                                if (value == v) timeMap3[k] = v
                            }
                            var lastKey = ""
                            for ((k) in timeMap3) {
                                lastKey = k
                            }
                            timeMap2.remove(lastKey)
                            val split = lastKey.split("-")
                            timeMap2["${split[0]}-$key"] = value
                        } else timeMap2[key] = value
                    }
                    val tipLocal = "(${AppUiHelper.getText(R.string.tip_local_time)})"
                    // Languages ending in "en" get ": " followed by two spaces as the separator.
                    // Others get a different separator.
                    var linkStr = if (AppUiHelper.getSystemLocale().language.endsWithIgnoreCase("en")) ":  " else "\uff1a "
                    var multi = false
                    for ((key, value) in timeMap2) {
                        view = FlowItemView(hostActivity)
                        view.setGravity(Gravity.TOP)
                        view.setVerticalPadding(AppUiHelper.dpToPxInt(1))
                        // The first row carries the trading-time label. If it has several
                        // sessions, the local-time tip follows on a second line. Otherwise the
                        // second row's left text is the tip. multi is decided by the first row
                        // alone.
                        if (requireView().findViewById<LinearLayout>(ViewIds.detail_instrument_time).childCount == 0) {
                            multi = value.contains("&")
                            val tip = if (multi) "\n$tipLocal" else ""
                            view.setLeftText(AppUiHelper.getText(R.string.trading_time) + tip, tip.isEmpty())
                        } else if (requireView().findViewById<LinearLayout>(ViewIds.detail_instrument_time).childCount == 1 && !multi) {
                            view.setLeftText(tipLocal)
                        }
                        view.setRightText(key + linkStr + value.replace("&", "\n"), false)
                        requireView().findViewById<LinearLayout>(ViewIds.detail_instrument_time).addView(view)
                    }

                    // The time block is shown only when at least one row was added.
                    if (requireView().findViewById<LinearLayout>(ViewIds.detail_instrument_time).childCount > 0) {
                        requireView().findViewById<LinearLayout>(ViewIds.detail_instrument_time).show()
                    }
                }
            }

            override fun onFailure(e: Exception) {}
        })
    }

    private fun setupTradingSection() {
        // isNonFinance shows the order book and depth views. Tradable ones also hide the price
        // labels and use the crypto buy and sell texts. Other assets show the about text, turn the
        // hour2 tab into the week tab by copying its text and tag, hide the hour6 row, and switch
        // to their own period key.
        if (isNonFinance) {
            traderAdapter.setHasStableIds(true)
            requireView().findViewById<MexRecyclerView>(ViewIds.detail_buy_sell).adapter = traderAdapter
            requireView().findViewById<MexRecyclerView>(ViewIds.detail_buy_sell).isNestedScrollingEnabled = false
            requireView().findViewById<DepthMapView>(ViewIds.detail_depth).show()
            requireView().findViewById<TextView>(ViewIds.detail_depth_txt).show()
            requireView().findViewById<LinearLayout>(ViewIds.detail_depth_layout).show()
            if (isTradable()) {
                requireView().findViewById<TextView>(ViewIds.detail_buy_price).hide()
                requireView().findViewById<TextView>(ViewIds.detail_sell_price).hide()
                requireView().findViewById<TextView>(ViewIds.detail_buy_txt).text = AppUiHelper.getText(R.string.crypto_buy)
                requireView().findViewById<TextView>(ViewIds.detail_sell_txt).text = AppUiHelper.getText(R.string.crypto_sell)
            }
        } else {
            requireView().findViewById<TextView>(ViewIds.detail_smry_txt).hide()
            requireView().findViewById<LinearLayout>(ViewIds.detail_smry).hide()
            requireView().findViewById<TextView>(ViewIds.detail_about).show()
            requireView().findViewById<TextView>(ViewIds.detail_about_txt).show()
            requireView().findViewById<TextView>(ViewIds.kline_time_hour2).text = requireView().findViewById<TextView>(ViewIds.kline_time_week).text
            requireView().findViewById<TextView>(ViewIds.kline_time_hour2).tag = requireView().findViewById<TextView>(ViewIds.kline_time_week).tag
            (requireView().findViewById<TextView>(ViewIds.kline_time_hour6).parent as ViewGroup).hide()
            klinePeriodKey = "key_kline_f_period"
        }
        // Read after the key switch so each kind restores its own period, defaulting to 15m.
        period = Prefs.getString2(klinePeriodKey, "15m") ?: "15m"
        requireView().findViewById<LinearLayout>(ViewIds.detail_sell).setOnClick(this)
        requireView().findViewById<LinearLayout>(ViewIds.detail_buy).setOnClick(this)
    }

    override fun onEvent(event: Any?) {
        if (event is AccountChangedEvent && AppUiHelper.currentFragment === this) {
            // Replays the remembered order side only once, then clears it.
            if (pendingOrderSide >= 0) {
                placeOrder(pendingOrderSide == 0)
                pendingOrderSide = -1
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // Reloads only when this fragment is current, attached, has a bid, and no load is running.
        // A missing bid means the first detail response has not arrived yet.
        if (AppUiHelper.currentFragment === this && !isDetachedState() && asset.bid > 0 && !loading) {
            loadKLineData(period, 0)
        }
    }

    override fun onMenuClick() {
        DataLoader.toggleWatchlist(assetId, !asset.iwl, object : MexCallBack {
            override fun onResponse(response: Response) {
                if (!AppUiHelper.handleResponse(response, isDetachedState())) return
                // iwl flips, and the icon changes, only after a successful response.
                asset.iwl = !asset.iwl
                setMenuIcon(if (asset.iwl) R.drawable.icon_nav_liked else R.drawable.icon_nav_like)
            }

            override fun onFailure(e: Exception) {}
        })
    }

    override fun createContentView(): View {
        return View.inflate(hostActivity, R.layout.fragment_asset_detail, null)
    }

    class AssetClassClickListener(val assetClass: AssetClass) : View.OnClickListener {

        override fun onClick(v: View?) {
            FragmentNavigator.showAssetLabel(AppUiHelper.localizeCategory(assetClass.name), assetClass.assetCount, assetClass.id)
        }
    }

    class AssetClickListener(val asset: Asset) : View.OnClickListener {

        override fun onClick(v: View?) {
            // Falls back to name when fname is null.
            FragmentNavigator.showAssetDetail(asset.id, asset.fname ?: asset.name)
        }
    }

    class NewsClickListener(val news: News) : View.OnClickListener {

        override fun onClick(v: View?) {
            FragmentNavigator.showWebView(news.link, AppUiHelper.getText(R.string.news))
        }
    }

    class TradingTimeComparator : Comparator<InstrumentResult.TradingTime> {

        override fun compare(o1: InstrumentResult.TradingTime, o2: InstrumentResult.TradingTime): Int {
            // Orders sessions by start, the same ordering loadInstrumentInfo gets from sortedBy.
            return compareValues(o1.start, o2.start)
        }
    }

    class UnfoldIconProvider {
        companion object {
            /**
             * instance is a lambda, so each call fetches the drawable again. The arrow fields call
             * it only once through lazy.
             */
            val instance = { AppUiHelper.getDrawable(R.drawable.icon_unfold) }
        }
    }

    class FoldIconProvider {
        companion object {
            val instance = { AppUiHelper.getDrawable(R.drawable.icon_fold) }
        }
    }

    class ChartAdapterFactory {
        companion object {
            /**
             * Each call of this lambda builds a new adapter.
             */
            val instance = { KLineChartAdapter() }
        }
    }
}
