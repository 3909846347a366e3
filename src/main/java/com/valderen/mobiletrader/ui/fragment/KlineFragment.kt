/*
 * Shows a candlestick or line chart for one asset, with its price, change and indicator controls.
 * onViewCreated wires the controls, restores the saved period and indicators, then loads the asset
 * detail; that response scales prices by 10^digits and calls requestKline. When isNonFinance
 * holds, bars arrive over WebSocketManager as a snapshot plus pushes through onBhexData and
 * handleKlineBatch. Otherwise requestHistory fetches pages keyed by timestamp, and onWsData folds
 * live ticks into the newest bar. Both paths meet in applyKlineData, which keeps klineDatas and
 * the chart adapter in step and recomputes indicators.
 */
package com.valderen.mobiletrader.ui.fragment

import android.annotation.SuppressLint
import android.content.Context
import android.os.Bundle
import android.os.Vibrator
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.valderen.mobiletrader.R
import com.valderen.mobiletrader.ViewIds
import com.valderen.mobiletrader.core.AppSession
import com.valderen.mobiletrader.common.AppUiHelper
import com.valderen.mobiletrader.common.formatPercent
import com.valderen.mobiletrader.common.formatWithSymbol
import com.valderen.mobiletrader.common.hide
import com.valderen.mobiletrader.common.parseFloat
import com.valderen.mobiletrader.common.setOnClick
import com.valderen.mobiletrader.network.model.Asset
import com.valderen.mobiletrader.network.model.WSBHEXResult
import com.valderen.mobiletrader.network.model.WSResult
import com.valderen.mobiletrader.network.result.AssetDetailResult
import com.valderen.mobiletrader.network.result.KlineHistoryResult
import com.valderen.mobiletrader.network.result.MexCallBack
import com.valderen.mobiletrader.network.result.Response
import com.valderen.mobiletrader.request.WebSocketManager
import com.valderen.mobiletrader.request.WebSocketManager2
import com.valderen.mobiletrader.ui.base.BaseFragment
import com.valderen.mobiletrader.ui.widget.RTextView
import com.valderen.mobiletrader.ui.widget.loader.SpinKitView
import com.valderen.mobiletrader.util.Prefs
import com.github.fujianlian.klinechart.BaseKLineChartView
import com.github.fujianlian.klinechart.DataHelper
import com.github.fujianlian.klinechart.KLineChartAdapter
import com.github.fujianlian.klinechart.KLineChartView
import com.github.fujianlian.klinechart.KLineEntity
import kotlin.math.pow

/**
 * Chart screen for one asset id; asset stays a blank Asset until requestAssetDetail answers, and
 * the chart only loads bars after that.
 */
@SuppressLint("SetTextI18n")
class KlineFragment(aId: String, assetName: String) : BaseFragment(), View.OnClickListener {
    private var assetId = aId
    private var assetName = assetName
    private var asset = Asset()
    private var period = ""
    /**
     * Null when the service is not a Vibrator, so the 20 ms buzz on bar selection is then skipped.
     */
    private val vibrator by lazy { (mainActivity.getSystemService(Context.VIBRATOR_SERVICE) as? Vibrator) }

    /**
     * Bars in time order, oldest first: the load-more listener reads first() and onWsData reads
     * and extends last().
     */
    private var klineDatas = ArrayList<KLineEntity>()
    private val adapter by lazy { KLineChartAdapter() }
    private val foldDrawable by lazy { AppUiHelper.getDrawable(R.drawable.icon_fold) }
    private val unfoldDrawable by lazy { AppUiHelper.getDrawable(R.drawable.icon_unfold) }
    /**
     * Filled in setupChart from every child of the period layout except the last one; it also
     * holds the line and candle switches.
     */
    private val periodViews = ArrayList<View>()
    /**
     * Hidden for assets that are not isNonFinance, whose periods come from the other views alone.
     */
    private val periodTextViews by lazy {
        listOf(
            requireView().findViewById<TextView>(ViewIds.kline_crypto_period_1),
            requireView().findViewById<TextView>(ViewIds.kline_crypto_period_2),
            requireView().findViewById<TextView>(ViewIds.kline_crypto_period_3),
            requireView().findViewById<TextView>(ViewIds.kline_crypto_period_4)
        )
    }
    private val mainIndicatorViews by lazy {
        listOf(
            requireView().findViewById<TextView>(ViewIds.kline_main_indicator_1),
            requireView().findViewById<TextView>(ViewIds.kline_main_indicator_2),
            requireView().findViewById<TextView>(ViewIds.kline_main_indicator_3)
        )
    }
    /**
     * The last entry hides the lower indicator; its index 3 is the default saved under
     * key_kline_sub.
     */
    private val subIndicatorViews by lazy {
        listOf(
            requireView().findViewById<TextView>(ViewIds.kline_sub_indicator_1),
            requireView().findViewById<TextView>(ViewIds.kline_sub_indicator_2),
            requireView().findViewById<TextView>(ViewIds.kline_sub_indicator_3),
            requireView().findViewById<TextView>(ViewIds.kline_sub_hide)
        )
    }
    /**
     * Value that categoryId returns; onWsData drops any WSResult whose pos differs.
     */
    private var pos = 4
    /**
     * Backs assetCode; requestAssetDetail replaces it with the asset's sid as text.
     */
    private var symbolName = "0"
    private var mainDrawLine: Boolean = false
    /**
     * True only while requestHistory is in flight (handleKlineBatch also clears it); requestKline
     * does nothing while it is set.
     */
    private var loading: Boolean = false
    /**
     * Power of ten dividing raw prices: with digits 2, a raw bid of 12345 becomes 123.45.
     */
    private var digits = 0
    /**
     * Timestamp of the last page asked for by load-more; asking again for the same one shows "no
     * more data" instead. A fresh load resets it to 0.
     */
    private var oldestTimestamp: Long = 0L
    private var lastPushTime: Long = 0L
    private var periodKey = "key_kline_b_period"
    /**
     * Holds the detail's last close while the market is shut, so the first live tick in onWsData
     * can put it back into asset.lc.
     */
    private var prevClose: Float = 0F
    /**
     * Reused WSResult for single-bar pushes; created once with pos set to categoryId so onWsData
     * accepts it.
     */
    private var tmpData: WSResult? = null

    private val selectedListener =
        BaseKLineChartView.OnSelectedChangedListener { _, _, _ -> vibrator?.vibrate(20) }

    /**
     * l is the timestamp of the oldest shown bar for load-more, or 0 for a fresh load of period p.
     */
    private fun requestKline(p: String = period, l: Long = 0) {
        if (loading) return
        if (l > 0 && l == oldestTimestamp) {
            AppUiHelper.showShortToast(R.string.no_more_data)
            return
        }
        // The cancel must run before period is changed below, since cancelKlineRequest builds its
        // topic from the current period.
        if (isNonFinance) {
            cancelKlineRequest()
        }
        period = p
        updatePeriodSelection(p)
        if (isNonFinance) {
            subscribeKline()
        } else {
            requestHistory(p, l)
        }
    }

    /**
     * time 0 replaces all bars with z; a positive time prepends z as an older page. Does nothing
     * if the view is gone.
     */
    private fun applyKlineData(period: String, time: Long, z: ArrayList<KLineEntity>) {
        val chartView = view?.findViewById<KLineChartView>(ViewIds.kline_chart) ?: return
        chartView.hideLoading()
        updatePeriodSelection(period)
        klineDatas = z
        if (time > 0) {
            oldestTimestamp = time
            if (z.isEmpty()) {
                klineDatas = adapter.datas
                return
            }
            // the newest loaded bar duplicates the oldest bar already shown
            if (klineDatas.last().timestamp == adapter.datas.first().timestamp) {
                klineDatas.removeAt(klineDatas.size - 1)
            }
            // The older page goes in front, then indicators are recomputed over all bars so they
            // run on across the join.
            adapter.addHeaderData(klineDatas)
            DataHelper.calculate(adapter.datas)

            // Afterwards klineDatas lists the same bars as adapter.datas, so later load-more and
            // ticks see the whole range.
            klineDatas.clear()
            klineDatas.addAll(adapter.datas)
        } else {
            // Here klineDatas and z are the same list, so the indicators computed on z are the
            // ones handed to the adapter. The bars start afresh, so load-more may ask again.
            oldestTimestamp = 0L
            DataHelper.calculate(z)
            adapter.addFooterData(klineDatas)
            // Resets the horizontal zoom for the new bar set.
            chartView.setScaleX(1f)

            refreshChart()
        }
        adapter.notifyDataSetChanged()
    }

    private fun subscribeKline() {
        // The snapshot answering this comes at once: the push throttle must not drop it.
        lastPushTime = 0L
        WebSocketManager.send(contractAssetId, "kline_$period", params = "{\"limit\":200}")
    }

    /**
     * Subscribes for live updates through WebSocketManager2 only once bars exist; onWsData ignores
     * ticks while klineDatas is empty.
     */
    private fun requestFallbackHistory() {
        if (klineDatas.isNotEmpty()) {
            WebSocketManager2.subscribe(categoryId, assetCode, 3, period)
        }
    }

    private fun handleKlineBatch(d: List<WSBHEXResult.BHEXResult>) {
        // More than one entry is a full snapshot that replaces the chart; a single entry is an
        // update to the newest bar.
        if (d.size > 1) {
            val localDatas = ArrayList<KLineEntity>()
            d.forEach {
                val cEntity = KLineEntity()
                cEntity.period = period
                cEntity.high = it.h
                cEntity.close = it.c
                // A zero or negative close falls back to the open, so such a bar shows no change.
                if (cEntity.close <= 0f) {
                    cEntity.close = it.o
                }
                cEntity.low = it.l
                cEntity.open = it.o
                cEntity.timestamp = it.t
                cEntity.volume = parseFloat(it.v)
                cEntity.chvl = cEntity.close - cEntity.open
                // Change in percent of the open: open 100 and close 102 give chvl 2 and chpg 2.
                cEntity.chpg = cEntity.chvl * 100 / cEntity.open

                localDatas.add(cEntity)
            }
            // Cleared before the bars go in, and the adapter is emptied because applyKlineData
            // with time 0 appends the whole list.
            loading = false
            adapter.clearData()
            applyKlineData(period, 0, localDatas)
        } else if (d.size == 1) {
            if (klineDatas.size <= 0) {
                // With no bars yet, one update has nothing to join, so the snapshot is asked for
                // again.
                subscribeKline()
            } else {
                // a single bar is handled like a scaled tick update
                val bEntity = d[0]
                if (tmpData == null) {
                    tmpData = WSResult()
                    tmpData?.pos = categoryId
                }
                tmpData?.let {
                    it.period = period
                    // Prices are multiplied by 10^digits because onWsData divides by it; with
                    // digits 0 the factor is 1. The close goes into ask.
                    it.ask = bEntity.c * 10.0.pow(digits.toDouble()).toFloat()
                    it.high = bEntity.h * 10.0.pow(digits.toDouble()).toFloat()
                    it.low = bEntity.l * 10.0.pow(digits.toDouble()).toFloat()
                    it.open = bEntity.o * 10.0.pow(digits.toDouble()).toFloat()
                    it.timestamp = bEntity.t
                    it.volume = parseFloat(bEntity.v)

                    onWsData(it)
                }
            }
        }
    }

    private fun cancelKlineRequest() {
        // Unsubscribes the topic of the current period.
        WebSocketManager.send(contractAssetId, "kline_$period", "cancel")
    }

    private fun refreshAssetQuote() {
        // Skipped until a positive bid is known, so blank values are not drawn.
        if (asset.bid <= 0) return
        // With a last close of 100 and a bid of 95, the change is -5 and the percent -5; zero
        // counts as not rising for colour and icon.
        asset.chgv = asset.bid - asset.lc
        asset.chpg = asset.chgv * 100 / asset.lc
        requireView().findViewById<TextView>(ViewIds.kline_price).setText(formatWithSymbol(asset.bid, decimals, currencySymbol))
        requireView().findViewById<RTextView>(ViewIds.kline_change).text = formatWithSymbol(asset.chgv, decimals, currencySymbol)
        requireView().findViewById<RTextView>(ViewIds.kline_change_percent).text = formatPercent(asset.chpg)
        requireView().findViewById<RTextView>(ViewIds.kline_change)
            .setTextColor(AppUiHelper.getColorByDirection(asset.chpg > 0f))
        requireView().findViewById<RTextView>(ViewIds.kline_change_percent)
            .setTextColor(AppUiHelper.getColorByDirection(asset.chpg > 0f))
        requireView().findViewById<RTextView>(ViewIds.kline_change)
            .setDrawable(AppUiHelper.getTrendIcon(asset.chpg > 0f))
        requireView().findViewById<RTextView>(ViewIds.kline_change_percent)
            .setDrawable(AppUiHelper.getTrendIcon(asset.chpg > 0f))
    }

    private fun updatePeriodSelection(selectedPeriod: String) {
        // A view is selected when its tag equals the period.
        periodViews.forEach {
            it.isSelected = selectedPeriod == it.tag
        }
        // For the candle view's period, selection between the line and candle switches follows
        // mainDrawLine, not the tag match alone.
        if (selectedPeriod == requireView().findViewById<TextView>(ViewIds.kline_period_candle).tag) {
            requireView().findViewById<TextView>(ViewIds.kline_period_line).isSelected = mainDrawLine
            requireView().findViewById<TextView>(ViewIds.kline_period_candle).isSelected = !mainDrawLine
        }
        // Saved under periodKey so setupChart restores the period on the next open.
        Prefs.putString2(periodKey, selectedPeriod)
    }

    private fun refreshChart() {
        requireView().findViewById<KLineChartView>(ViewIds.kline_chart).invalidate()
        refreshAssetQuote()
    }

    private fun applyAsset(u: Asset?) {
        // A null detail keeps the current asset; the id is written back either way.
        u?.let { asset = it }
        asset.id = assetId
        // These assets get no digit scaling and a USD base; their decimals come from the
        // digitMerge of the matching contract or spot symbol, if one is found.
        if (isNonFinance) {
            asset.asn = assetId
            asset.dgts = 0
            asset.base = "USD"
            if (isContract) {
                AppUiHelper.findCryptoContractSymbol(contractAssetId)?.let { sItem ->
                    asset.scale = AppUiHelper.getDigitMergeDigits(sItem.digitMerge)
                }
                asset.unit = AppUiHelper.continueText
                asset.minLot = 1f
            } else {
                AppUiHelper.findCryptoSymbol(contractAssetId)?.let { sItem ->
                    asset.scale = AppUiHelper.getDigitMergeDigits(sItem.digitMerge)
                }
            }
        }
        digits = asset.dgts
        decimals = asset.scale
        // Raw quotes become prices: with dgts 3, a bid of 123456 becomes 123.456.
        asset.bid = asset.bid / 10.0.pow(digits.toDouble()).toFloat()
        asset.ask = asset.ask / 10.0.pow(digits.toDouble()).toFloat()
        asset.lc = asset.lc / 10.0.pow(digits.toDouble()).toFloat()
    }

    private fun loadAssetDetail() {
        requestAssetDetail()
    }

    private fun requestAssetDetail() {
        AssetDetailResult.getResponse(assetId, object : MexCallBack {
            // On failure only the spinner is removed, so no bars are requested.
            override fun onFailure(e: Exception) {
                if (!isPageDestroyed) {
                    requireView().findViewById<KLineChartView>(ViewIds.kline_chart).hideLoading()
                }
            }

            override fun onResponse(r: Response) {
                if (!AppUiHelper.handleResponse(r, isPageDestroyed)) return
                val rItem = r as? AssetDetailResult ?: return
                val item = rItem.data ?: return

                applyAsset(item)
                // The chart's decimal places follow the asset's scale set by applyAsset.
                requireView().findViewById<KLineChartView>(ViewIds.kline_chart).setDot(decimals)

                // Loads the period restored by setupChart, now that digits and decimals are known.
                requestKline()

                currencySymbol = AppUiHelper.getCurrencySymbol(asset.base, asset.settle?.currency, asset.asn)
                assetCode = asset.sid.toString()

                // With the market shut, lc is set so the shown change equals the detail's chgv:
                // bid 50 and chgv 2 give lc 48, and refreshAssetQuote gets 2 again.
                if (!asset.mopen) {
                    prevClose = asset.lc
                    asset.lc = asset.bid - asset.chgv
                }
                refreshChart()
            }
        })
    }

    private fun requestHistory(p: String, l: Long) {
        loading = true
        // Runs the request through KlineHistoryResult; l is 0 for the newest page or the timestamp
        // of the oldest bar shown for an older one.
        KlineHistoryResult.getResponse(assetId, p, l, object : MexCallBack {
            override fun onFailure(e: Exception) {
                // If the page is gone, loading stays set, since nothing will ask again.
                if (isPageDestroyed) return
                loading = false
                requireView().findViewById<KLineChartView>(ViewIds.kline_chart).hideLoading()
            }

            override fun onResponse(r: Response) {
                if (isPageDestroyed) return
                loading = false
                requireView().findViewById<KLineChartView>(ViewIds.kline_chart).hideLoading()
                // A response for a period the user has already left is dropped, after loading has
                // been cleared.
                if (period != p) return

                if (!AppUiHelper.handleResponse(r)) return
                val rItem = r as? KlineHistoryResult ?: return
                if (rItem.data?.trendbarList.isNullOrEmpty()) {
                    if (AppSession.instance.isTestEnv()) {
                        AppUiHelper.showToast("No data in this period")
                    }
                    // An empty older page records its timestamp, so the next load-more from the
                    // same bar gets the "no more data" toast.
                    if (l > 0) oldestTimestamp = l
                    return
                }
                // The newest bar carries the current ask.
                rItem.data?.trendbarList?.lastOrNull()?.ask = asset.ask
                rItem.data?.trendbarList?.forEach {
                    it.period = p
                    // Every price is multiplied by data.spread: with spread 0.5, an open of 200
                    // becomes 100.
                    it.high = it.high * rItem.data!!.spread
                    it.low = it.low * rItem.data!!.spread
                    it.open = it.open * rItem.data!!.spread
                    it.close = it.close * rItem.data!!.spread

                    it.chvl = it.close - it.open
                    it.chpg = it.chvl * 100 / it.open
                }
                // market closed: the latest bar shows the current bid
                if (!asset.mopen && asset.bid > 0) {
                    rItem.data?.trendbarList?.lastOrNull()?.let {
                        it.close = asset.bid
                        it.chvl = it.close - it.open
                        it.chpg = it.chvl * 100 / it.open
                    }
                }
                // Applied before the subscription below, since requestFallbackHistory needs bars
                // in klineDatas.
                applyKlineData(p, l, rItem.data!!.trendbarList!!)

                requestFallbackHistory()
            }
        })
    }

    private fun setupChart() {
        // The last child of the period layout is not treated as a period.
        for (i in 0 until requireView().findViewById<LinearLayout>(ViewIds.kline_period_layout).childCount - 1) {
            periodViews.add(requireView().findViewById<LinearLayout>(ViewIds.kline_period_layout).getChildAt(i))
        }
        if (!isNonFinance) {
            periodTextViews.forEach {
                hide(it)
            }
            // Finance assets keep their period under a separate key from the others; either falls
            // back to 15m.
            periodKey = "key_kline_f_period"
        }
        period = Prefs.getString2(periodKey, "15m") ?: "15m"

        requireView().findViewById<TextView>(ViewIds.kline_asset_name).text = assetName

        val chart = requireView().findViewById<KLineChartView>(ViewIds.kline_chart)
        chart.setAdapter(adapter)
        chart.setGridRows(4)
        chart.setGridColumns(10)
        chart.setOnSelectedChangedListener(selectedListener)
        // When the chart asks for focus while the extra periods panel is open, clicking the more
        // button folds it.
        chart.setOnNeedFocusListener {
            if (it && requireView().findViewById<LinearLayout>(ViewIds.kline_more_layout).visibility == View.VISIBLE) {
                requireView().findViewById<RTextView>(ViewIds.kline_time_more).performClick()
            }
        }
        // Paging back applies only to the history path: it asks for bars older than the oldest one
        // shown.
        chart.setOnNeedLoadMoreListener {
            if (isNonFinance || klineDatas.isEmpty()) return@setOnNeedLoadMoreListener
            val lastKline = klineDatas.first()
            requestKline(l = lastKline.timestamp!!)
        }
        chart.setLoadingView(SpinKitView(mainActivity))
        chart.showLoading()
        chart.setScaleXMin(0.5f)

        periodViews.forEach {
            setOnClick(it, this)
        }
        mainIndicatorViews.forEach {
            setOnClick(it, this)
        }
        subIndicatorViews.forEach {
            setOnClick(it, this)
        }
        setOnClick(requireView().findViewById(ViewIds.kline_time_more), this)

        setOnClick(requireView().findViewById(ViewIds.kline_more_layout), this)

        setOnClick(requireView().findViewById(ViewIds.kline_close), this)

        // The line or candle mode is restored before the indicator clicks below.
        mainDrawLine = Prefs.getBoolean2("key_kline_is_line", false)
        chart.setMainDrawLine(mainDrawLine)
        // performClick runs onClick, which applies the saved choice to the chart and saves it
        // again; the saved indices must stay within 0..2 and 0..3.
        mainIndicatorViews[Prefs.getInt2("key_kline_main", 0)].performClick()
        subIndicatorViews[Prefs.getInt2("key_kline_sub", 3)].performClick()
    }

    override fun onBhexData(data: WSBHEXResult) {
        // Pushes for other symbols are ignored; kline pushes must also match the shown period.
        if (data.symbol != contractAssetId) return
        if (data.topic == "kline" && data.params?.klineType == period) {
            // at most one kline push every 500 ms
            if (System.currentTimeMillis() - lastPushTime < 500) return
            if (data.data.isNullOrEmpty()) return
            // The batch is queued on the main handler rather than handled inline.
            AppSession.instance.mainHandler.postDelayed({
                handleKlineBatch(data.data!!)
            }, 0)
            lastPushTime = System.currentTimeMillis()
            return
        }
        // Realtime quotes update the bid and take the open as the last close, so the change is
        // measured from the open; nothing is redrawn here.
        if (data.topic == "realtimes") {
            if (data.data.isNullOrEmpty()) return
            val bEntity = data.data!![0]
            asset.bid = bEntity.c
            asset.open = bEntity.o
            asset.lc = asset.open
        }
    }

    override var categoryId: Int = 0
        get() {
            return pos
        }

    override fun createView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Inflated without attaching; the fragment machinery adds it to the container.
        return inflater.inflate(R.layout.fragment_kline, container, false)
    }

    /**
     * Drops ticks for another categoryId or period, ticks before the first bar exists, and ticks
     * older than the newest bar.
     */
    override fun onWsData(data: WSResult) {
        if (data.pos != categoryId) return
        if (period != data.period) return
        val last = klineDatas.lastOrNull() ?: return
        if (data.timestamp < last.timestamp!!) return

        val isSameKline = last.timestamp == data.timestamp

        AppUiHelper.updateAssetRate(asset.sid, data.bid, data.ask)

        // Only positive bid and ask replace the current quote; prices are divided by 10^digits, so
        // digits 2 turns 10050 into 100.5.
        if (data.bid > 0) {
            asset.bid = data.bid / 10.0.pow(digits.toDouble()).toFloat()
        }
        if (data.ask > 0) {
            asset.ask = data.ask / 10.0.pow(digits.toDouble()).toFloat()
        }

        if (klineDatas.isEmpty()) return
        // The first tick after a closed-market load marks the market open and puts back the last
        // close saved in requestAssetDetail.
        if (!asset.mopen) {
            asset.mopen = true
            if (prevClose > 0)
                asset.lc = prevClose
        }
        // A tick with the newest bar's timestamp rewrites that bar in place; any later timestamp
        // starts a new bar.
        val cEntity = if (isSameKline) last else KLineEntity()
        cEntity.open = data.open / 10.0.pow(digits.toDouble()).toFloat()
        cEntity.close = asset.bid
        cEntity.ask = asset.ask
        cEntity.high = data.high / 10.0.pow(digits.toDouble()).toFloat()
        cEntity.low = data.low / 10.0.pow(digits.toDouble()).toFloat()
        cEntity.volume = data.volume
        cEntity.chvl = cEntity.close - cEntity.open
        cEntity.chpg = cEntity.chvl * 100 / cEntity.open
        cEntity.period = period

        // Only a new bar recomputes indicators and notifies the adapter; an in-place update relies
        // on refreshChart's redraw.
        if (!isSameKline) {
            cEntity.timestamp = data.timestamp
            klineDatas.add(cEntity)
            DataHelper.calculate(klineDatas)
            adapter.addFooterData(klineDatas)
            adapter.notifyDataSetChanged()
        }

        refreshChart()
    }

    override var assetCode: String
        get() = symbolName
        set(value) {
            symbolName = value
        }

    /**
     * Non-finance assets subscribe to bars and realtime quotes; the others only subscribe for
     * updates, which does nothing until bars exist.
     */
    override fun requestData() {
        if (isNonFinance) {
            subscribeKline()
            WebSocketManager.send(contractAssetId, "realtimes")
        } else {
            requestFallbackHistory()
        }
    }

    override fun onClick(v: View?) {
        if (v == null) return
        when {
            periodViews.contains(v) -> {
                // Clicking the already selected period does nothing; otherwise the line mode is
                // saved and the bars reload for the view's tag.
                if (!v.isSelected) {
                    mainDrawLine = v == requireView().findViewById<TextView>(ViewIds.kline_period_line)
                    Prefs.putBoolean2("key_kline_is_line", mainDrawLine)
                    requireView().findViewById<KLineChartView>(ViewIds.kline_chart).setMainDrawLine(mainDrawLine)

                    requestKline(v.tag.toString())
                }
            }
            mainIndicatorViews.contains(v) -> {
                mainIndicatorViews.forEach {
                    it.isSelected = v == it
                }
                // The view's index in the list picks the main indicator and is saved for
                // setupChart.
                requireView().findViewById<KLineChartView>(ViewIds.kline_chart).mainDraw(mainIndicatorViews.indexOf(v))

                Prefs.putInt2("key_kline_main", mainIndicatorViews.indexOf(v))
            }
            subIndicatorViews.contains(v) -> {
                subIndicatorViews.forEach {
                    it.isSelected = v == it
                }
                // The hide entry removes the lower indicator; the others pass their index to the
                // chart.
                if (v == requireView().findViewById<TextView>(ViewIds.kline_sub_hide)) {
                    requireView().findViewById<KLineChartView>(ViewIds.kline_chart).hideChildDraw()
                } else {
                    requireView().findViewById<KLineChartView>(ViewIds.kline_chart).setChildDraw(subIndicatorViews.indexOf(v))
                }
                Prefs.putInt2("key_kline_sub", subIndicatorViews.indexOf(v))
            }
            v == requireView().findViewById<RTextView>(ViewIds.kline_time_more) -> {
                val gone = requireView().findViewById<LinearLayout>(ViewIds.kline_more_layout)
                // Toggles the extra periods panel, with the unfold icon while it is hidden.
                gone.visibility = if (gone.visibility == View.GONE) View.VISIBLE else View.GONE
                requireView().findViewById<RTextView>(ViewIds.kline_time_more).setDrawable(
                    if (gone.visibility == View.GONE) {
                        unfoldDrawable
                    } else {
                        foldDrawable
                    }
                )
            }
            v == requireView().findViewById<ImageView>(ViewIds.kline_close) -> {
                requestPage()
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Undoes the landscape, full-screen and nav bar settings made in onResume.
        setLandscape(false)
        setFullScreen(false)
        setLightNavBar(false)
    }

    override fun onResume() {
        super.onResume()
        setLandscape(true)
        setFullScreen(true)
        setLightNavBar(true)
        // Only the current fragment reloads, and only once the asset detail has given a positive
        // ask and no request is in flight.
        if (AppUiHelper.currentFragment != this) return
        if (asset.ask > 0 && !loading) {
            requestKline(period)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The order matters: setupChart needs the view and restores period, and loadAssetDetail's
        // response then calls requestKline with that period.
        setAssetId(assetId)
        setupChart()

        loadAssetDetail()
    }
}
