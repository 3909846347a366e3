/*
 * Drives one page of the home screen: tabType 0 lists pending orders and open positions, 1 the
 * watch list, and higher values the assets of the category named by tabKey. Each loader fetches
 * through a result class callback. applyAssetList or applyPendingList then rebuilds the backing
 * lists, stores subscription keys in assetCode (comma-joined sids) and contractAssetId
 * (comma-joined contract ids), and calls requestData, which subscribes only while this page is the
 * parent's selected page. Pushes from onWsData and onBhexData change the shared Asset and
 * HomePendingPosition objects in place and notify single rows. A repeating task re-sorts every 3
 * seconds until stopRefresh removes it.
 */
package com.valderen.mobiletrader.ui.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewStub
import com.valderen.mobiletrader.R
import com.valderen.mobiletrader.ViewIds
import com.valderen.mobiletrader.adapter.AdapterItem
import com.valderen.mobiletrader.adapter.PositionAdapter
import com.valderen.mobiletrader.adapter.WatchListAdapter
import com.valderen.mobiletrader.common.AppLogger
import com.valderen.mobiletrader.common.AppUiHelper.currentFragment
import com.valderen.mobiletrader.common.AppUiHelper.handleResponse
import com.valderen.mobiletrader.common.AppUiHelper.isUsd
import com.valderen.mobiletrader.common.AppUiHelper.findCurRate
import com.valderen.mobiletrader.common.AppUiHelper.calcPnl as calcDirectional
import com.valderen.mobiletrader.common.AppUiHelper.updateAssetRate
import com.valderen.mobiletrader.common.AppUiHelper.getText as resText
import com.valderen.mobiletrader.common.AppUiHelper.postDelayed2
import com.valderen.mobiletrader.common.AppUiHelper.removeCallback
import com.valderen.mobiletrader.common.AppUiHelper.getFinanceAccountType
import com.valderen.mobiletrader.common.AppUiHelper.findAssetRate
import com.valderen.mobiletrader.common.AppUiHelper.getDigitsForAsset
import com.valderen.mobiletrader.common.AppUiHelper.cacheAssetName
import com.valderen.mobiletrader.common.AppUiHelper.screenHeight
import com.valderen.mobiletrader.common.AppUiHelper.cryptoTokenIdsShow as isTokenShown
import com.valderen.mobiletrader.common.AppUiHelper.localizeCategory
import com.valderen.mobiletrader.common.parseFloat
import com.valderen.mobiletrader.common.parseInt as parseIdOrZero
import com.valderen.mobiletrader.common.formatFloat
import com.valderen.mobiletrader.common.dpToPx
import com.valderen.mobiletrader.core.AppSession
import com.valderen.mobiletrader.core.DataLoader
import com.valderen.mobiletrader.event.AssetSelection
import com.valderen.mobiletrader.event.AssetScaleEvent
import com.valderen.mobiletrader.event.AccountChangedEvent
import com.valderen.mobiletrader.event.SessionChangedEvent
import com.valderen.mobiletrader.event.PositionChangedEvent
import com.valderen.mobiletrader.event.OrderChangedEvent
import com.valderen.mobiletrader.event.OperationResult
import com.valderen.mobiletrader.network.model.Asset
import com.valderen.mobiletrader.network.model.HomePendingPosition
import com.valderen.mobiletrader.network.model.WSBHEXResult
import com.valderen.mobiletrader.network.model.WSResult
import com.valderen.mobiletrader.network.result.MarketOpenResult
import com.valderen.mobiletrader.network.result.MexCallBack
import com.valderen.mobiletrader.network.result.PositionPendingResult
import com.valderen.mobiletrader.network.result.Response
import com.valderen.mobiletrader.network.result.TabAssetResult
import com.valderen.mobiletrader.network.result.WatchListResult
import com.valderen.mobiletrader.request.WebSocketManager
import com.valderen.mobiletrader.ui.base.BaseFragment
import com.valderen.mobiletrader.ui.widget.CateTitleDecoration
import com.valderen.mobiletrader.ui.widget.MexRecyclerView
import com.valderen.mobiletrader.ui.widget.MexRefreshLayout
import kotlin.math.pow

/**
 * 首页子Fragment
 * 显示特定标签页下的资产列表或持仓/挂单列表
 * @param tabType 标签类型：0=持仓, 1=我的关注, 2+=分类
 */
class HomeSubFragment(
    /** 标签类型：0=持仓, 1=我的关注, 2+=分类 */
    private var tabType: Int,
    /** 父首页Fragment 引用 */
    private var parentFragment: HomeFragment,
    /** 分类标签键 */
    private var tabKey: String
) : BaseFragment() {

    /** 最后一次检查交易时段的时间 */
    private var lastMarketCheck = 0L
    /** 最后一次更新时间 */
    private var lastUpdateTime = 0L
    /** 排序后是否需要刷新列表 */
    private var needRefresh = false

    /** 交易品种适配器（关注列表/分类列表） */
    private val watchAdapter by lazy { WatchListAdapter() }
    /** 持仓适配器 */
    private val positionAdapter by lazy { PositionAdapter() }
    /** 交易品种列表数据 */
    private val assetList = ArrayList<AdapterItem<Asset>>()
    /** 持仓列表数据 */
    private val pendingList = ArrayList<AdapterItem<HomePendingPosition>>()
    /** 分类标题列表 */
    private val titleList = ArrayList<CateTitleDecoration.TitleItem>()
    /** 首次加载标志 */
    private var firstLoad = true
    /** 市场开放状态 */
    private var marketOpen = true

    /** 当前显示的排序列表 */
    private var displayList = ArrayList<AdapterItem<Asset>>()

    /** 是否为当前显示的标签页 */
    private val isCurrentTab: Boolean
        get() = currentFragment is HomeFragment && parentFragment.selectedIndex == tabType

    /**
     * 更新持仓盈亏
     * @param bid 买入价
     * @param ask 卖出价
     * @param position 持仓数据
     * @param index 列表索引
     */
    private fun updateProfit(bid: Float, ask: Float, position: HomePendingPosition, index: Int) {
        // Side "1" is valued at the bid and any other side at the ask, so a position's profit
        // follows the price it would close at.
        val isSell = position.side == "1"
        val price = if (isSell) bid else ask
        // Stream prices are integers scaled by 10^digits, so this restores the decimal price; for
        // example 123456 with digits 3 gives 123.456.
        val formatPrice = price / 10f.pow(position.digits)
        // calcDirectional takes the side, the entry price and the current price, and the result is
        // scaled by quantity and the position's vpl multiplier.
        position.gross =
            calcDirectional(isSell, parseFloat(position.price), formatPrice) * parseFloat(position.quantity) * position.vpl

        // This conversion runs only when the base currency is USD. With a USD settle currency the
        // gross is divided by the current price, for example 50 / 125 = 0.4. Otherwise the settle
        // currency's cached rate is used, dividing by its ask when the code contains "USD" and
        // multiplying by its bid when it does not. If no rate is cached, the gross is left
        // unconverted.
        if (isUsd(position.base)) {
            if (isUsd(position.settle)) {
                position.gross = position.gross / formatPrice
            } else {
                findCurRate(position.settle)?.let { rate ->
                    position.gross = if (position.settle.contains("USD")) {
                        position.gross / rate.ask
                    } else {
                        position.gross * rate.bid
                    }
                }
            }
        }
        // The displayed rate is return on used margin in percent; a gross of 12.5 on a used margin
        // of 250 gives 5 before formatting.
        val newProfit = (position.gross * 100 / position.usedMargin).formatFloat()
        // The adapter is notified only when the formatted text changes, so small ticks that round
        // to the same value cause no redraw.
        if (position.rate != newProfit) {
            position.rate = newProfit
            // When the account's margin level has moved since the last update, the whole list is
            // redrawn instead of the single row; lastMarginLevel records the level that was drawn.
            if (lastMarginLevel != AppSession.user.marginLevel) {
                positionAdapter.notifyDataSetChanged()
                lastMarginLevel = AppSession.user.marginLevel
            } else {
                positionAdapter.notifyItemChanged(index)
            }
            AppLogger.logDebug("Jorin", "updated position: ${position.name}'s profit")
        }
    }

    /**
     * 检查交易时段
     * 每分钟检查一次
     */
    private fun checkMarketOpen() {
        // With nothing subscribed there is nothing to check, and the 60000 ms guard limits
        // requests to one per minute.
        if (assetCode.isEmpty()) return
        if (System.currentTimeMillis() - lastMarketCheck < 60000) return
        // The assetCode string of comma-joined sids is sent as the query.
        MarketOpenResult.getResponse(assetCode, object : MexCallBack {
            override fun onResponse(response: Response) {
                if (!response.handleResponse(hostContext)) return
                if (response is MarketOpenResult) {
                    // This local map, keyed by sid, shadows the marketOpen field, which this
                    // callback leaves unchanged.
                    val marketOpen = response.data ?: return
                    // Only assets present in the map and whose open flag differs get a row
                    // notification.
                    displayList.forEachIndexed { index, item ->
                        val asset = item.item!!
                        marketOpen[asset.sid]?.let {
                            if (asset.mopen != it) {
                                asset.mopen = it
                                watchAdapter.notifyItemChanged(index)
                            }
                        }
                    }
                    // The timestamp is set only after a handled MarketOpenResult, so a failed or
                    // rejected check does not start the one-minute wait.
                    lastMarketCheck = System.currentTimeMillis()
                }
            }

            // A failed request is ignored, and the next call retries because lastMarketCheck was
            // not updated.
            override fun onFailure(e: Exception) {}
        })
    }

    /**
     * 排序资产列表
     * @param list 待排序列表
     * @return 排序后的列表
     */
    private fun sortAssets(list: List<AdapterItem<Asset>>): List<AdapterItem<Asset>> {
        // Mode 1 sorts by change percent from high to low, mode 2 from low to high, and mode 3 by
        // name ascending. In all three, compareValues places null values before non-null ones. Any
        // other mode returns the input list unchanged and unsorted.
        return when (parentFragment.sortMode) {
            1 -> list.sortedWith { o1, o2 -> compareValues(o2.item?.chpg, o1.item?.chpg) }
            2 -> list.sortedWith { o1, o2 -> compareValues(o1.item?.chpg, o2.item?.chpg) }
            3 -> list.sortedWith { o1, o2 -> (compareValues(o1.item?.name, o2.item?.name)) }
            else -> list
        }
    }

    /**
     * 加载持仓和挂单数据
     */
    private fun loadPendingPositions() {
        // A logged-out user gets the empty state directly without a request.
        if (!AppSession.isLoggedIn()) {
            applyPendingList(null)
            return
        }

        PositionPendingResult.getResponse(object : MexCallBack {
            override fun onResponse(response: Response) {
                // When handleResponse rejects the response, the empty hint appears only if no rows
                // are already shown.
                if (!response.handleResponse(hostContext)) {
                    showEmptyHint()
                    return
                }

                if (response is PositionPendingResult && response.data != null) {
                    val pendingPosition = response.data ?: return
                    // Pending orders are gathered first, then positions, and the two title items
                    // mark where each section begins.
                    val list = ArrayList<HomePendingPosition>()
                    // This local list shadows the titleList field. The decoration built below
                    // receives this list, and the field used for asset sorting is left untouched.
                    val titleList = ArrayList<CateTitleDecoration.TitleItem>()

                    // Finance entries without an asset name are dropped, while spot and contract
                    // entries are always kept.
                    pendingPosition.financePending?.forEach {
                        if (!it.assetName.isNullOrEmpty()) {
                            list.add(HomePendingPosition.cloneFinancePending(it))
                        }
                    }

                    pendingPosition.spotPending?.forEach {
                        list.add(HomePendingPosition.cloneCryptoPending(it))
                    }

                    pendingPosition.contractPending?.forEach {
                        list.add(HomePendingPosition.cloneContractPending(it))
                    }

                    // pendingCnt is the index of the first position row; for example, 2 pending
                    // orders and 3 positions give titles at 0 and 2.
                    val pendingCnt = list.size
                    if (pendingCnt > 0) {
                        if (list.size > 1) {
                            // Pending orders are shown newest first by time.
                            list.sortWith { o1, o2 -> (compareValues(o2.time, o1.time)) }
                        }
                        titleList.add(CateTitleDecoration.TitleItem(resText(R.string.pending_orders), 0))
                    }

                    // Both subscription strings are rebuilt from the positions below, which
                    // replaces whatever an earlier load stored.
                    contractAssetId = ""
                    assetCode = ""

                    // Finance positions are sorted by filledTime, newest first, and each
                    // contributes its sid to assetCode.
                    pendingPosition.financePosition?.sortedWith { o1, o2 ->
                        (compareValues(o2.filledTime, o1.filledTime))
                    }?.forEach {
                        if (!it.assetName.isNullOrEmpty()) {
                            // The sid is joined with a trailing comma, for example "101,202,".
                            assetCode += "${it.sid},"
                            // 更新交易品种实时汇率
                            updateAssetRate(
                                it.sid,
                                it.currBid * 10.0.pow(it.digits.toDouble())
                                    .toFloat(),
                                it.currAsk * 10.0.pow(it.digits.toDouble())
                                    .toFloat()
                            )
                            // Each decimal bid and ask is multiplied by 10^digits, for example
                            // 1.2345 with 5 digits becoming 123450, so the cached rate uses the
                            // same integer scale as stream prices and updateProfit.
                            list.add(HomePendingPosition.cloneFinancePosition(it))
                        }
                    }

                    // Finance positions were added but the session has no margin level yet, so
                    // account data is loaded for the finance account type that supplies it.
                    if (list.size > pendingCnt && !AppSession.hasMarginLevel()) {
                        DataLoader.onAccountSelected(getFinanceAccountType())
                    }

                    // Contract positions contribute their symbolId to contractAssetId, not to
                    // assetCode.
                    pendingPosition.contractPosition?.forEach {
                        contractAssetId += "${it.symbolId},"
                        list.add(HomePendingPosition.cloneContractPosition(it))
                    }
                    // The positions title is added only when at least one position follows the
                    // pending orders.
                    if (list.size > pendingCnt) {
                        titleList.add(CateTitleDecoration.TitleItem(resText(R.string.positions), pendingCnt))
                    }

                    // The decoration at index 0 is replaced rather than stacked on top of an
                    // earlier one; with an empty list the old decoration stays in place.
                    if (list.isNotEmpty()) {
                        if (recyclerView?.itemDecorationCount ?: 0 > 0) {
                            recyclerView?.removeItemDecorationAt(0)
                        }
                        recyclerView?.addItemDecoration(
                            CateTitleDecoration(
                                titleList,
                                50.dpToPx()
                            )
                        )
                    }
                    // A negative top margin of 10 dp is applied whether or not the list is empty.
                    val layoutParams = refreshLayout?.layoutParams
                    (layoutParams as ViewGroup.MarginLayoutParams).topMargin = (-10).dpToPx()
                    applyPendingList(list)
                    return
                }
                showEmptyHint()
            }

            override fun onFailure(e: Exception) {
                showEmptyHint()
            }
        })
    }

    /**
     * 加载分类下的交易品种
     */
    private fun loadTabAssets() {
        if (tabKey.isEmpty()) return
        TabAssetResult.getResponse(tabKey, object : MexCallBack {
            override fun onResponse(response: Response) {
                if (!response.handleResponse(hostContext)) {
                    showEmptyHint()
                    return
                }
                if (response is TabAssetResult) {
                    // Only the first element of the response data is used.
                    val assets = response.data?.getOrNull(0)
                    if (assets != null) {
                        // Without child categories the assets are shown as one unsectioned list.
                        if (assets.kids.isNullOrEmpty()) {
                            applyAssetList(assets.assets)
                        } else {
                            val layoutParams = refreshLayout?.layoutParams
                            if (layoutParams is ViewGroup.MarginLayoutParams)
                                layoutParams.topMargin = (-10).dpToPx()
                            val list = ArrayList<Asset>()
                            titleList.clear()
                            assets.kids?.forEach {
                                // An empty lanKey falls back to cateName before it is localized.
                                if (it.lanKey.isEmpty()) it.lanKey = it.cateName
                                // Each title points at the index its category starts at, taken as
                                // the list size before that category's assets are added;
                                // categories with 3 and 2 assets give positions 0 and 3.
                                titleList.add(CateTitleDecoration.TitleItem(localizeCategory(it.lanKey), list.size))
                                // On the Crypto tab, an asset whose id parses to 0 is kept only
                                // when isTokenShown accepts it; on every other tab all assets are
                                // kept.
                                it.assets?.let { assets -> list.addAll(assets.filter { a -> tabKey != "Crypto" || a.id.parseIdOrZero() != 0 || isTokenShown(a.id) }) }
                            }
                            if (recyclerView?.itemDecorationCount ?: 0 > 0) {
                                recyclerView?.removeItemDecorationAt(0)
                            }
                            recyclerView?.addItemDecoration(
                                CateTitleDecoration(
                                    titleList,
                                    50.dpToPx()
                                )
                            )
                            applyAssetList(list)
                        }
                        return
                    }
                    // Reached when the first data element is missing; a response of another type
                    // produces neither data nor a hint.
                    showEmptyHint()
                }
            }

            override fun onFailure(e: Exception) {
                showEmptyHint()
            }
        })
    }

    /**
     * 加载我的关注列表
     */
    private fun loadWatchList() {
        WatchListResult.getResponse(object : MexCallBack {
            override fun onResponse(response: Response) {
                if (!response.handleResponse(hostContext)) {
                    showEmptyHint()
                    return
                }

                if (response is WatchListResult) {
                    applyAssetList(response.assets)
                    return
                }
                showEmptyHint()
            }

            override fun onFailure(e: Exception) {
                showEmptyHint()
            }
        })
    }

    /**
     * 应用交易品种列表到界面
     * @param list 交易品种列表
     */
    private fun applyAssetList(list: List<Asset>?) {
        // Clearing these strings and categoryId first means a load that ends empty leaves nothing
        // subscribed.
        contractAssetId = ""
        assetCode = ""
        categoryId = 0
        // The loading spinner is stopped in both the empty and the populated case.
        stopRefreshing()
        if (list.isNullOrEmpty()) {
            // The adapter is cleared only when there were rows before, so an empty load that
            // follows an empty load redraws nothing.
            if (assetList.isNotEmpty()) {
                assetList.clear()
                watchAdapter.clearItems()
                watchAdapter.notifyDataSetChanged()
            }
            showEmptyHint()
            return
        }
        parentFragment.categoryId = 1
        categoryId = 1
        hideError()
        assetList.clear()
        watchAdapter.clearItems()
        if (tabKey == "US") {
            // On the US tab, the first asset's open flag sets the whole page's marketOpen, which
            // onWsData checks.
            marketOpen = list.first().mopen
        }
        list.forEach {
            // An id that parses to a non-zero number marks a quoted asset, which is subscribed by
            // sid and has its rate cached. Any other id is handled as a contract asset instead.
            // Its price fields are reset, so onBhexData treats the first push as a fresh value,
            // and its id is added to contractAssetId.
            if (it.id.parseIdOrZero() != 0) {
                assetCode += "${it.sid},"
                updateAssetRate(it.sid, it.bid, it.ask)
            } else {
                // return@forEach skips only this asset on the Crypto tab; the loop continues with
                // the next one.
                if (tabKey == "Crypto" && !isTokenShown(it.id)) return@forEach
                it.bid = 0f
                it.dgts = 0
                it.base = "USD"
                it.fname = it.name
                // The scale is filled in only once startUpConfig is present; otherwise an
                // AssetScaleEvent supplies it later through onEvent.
                if (AppSession.startUpConfig != null) {
                    it.scale = getDigitsForAsset(it.id)
                }
                contractAssetId += "${it.id},"
            }
            it.asn = it.name
            assetList.add(WatchListAdapter.WatchListItem().apply {
                item = it
            })
            cacheAssetName(it.id, it.path)
        }
        // Only the watch list gets the add-asset footer.
        if (tabType == 1) {
            watchAdapter.footerData = resText(R.string.add_asset)
        }
        sortAndRefresh()
        requestData()
        // This timestamp is used by onTabShown to decide whether data older than one hour must be
        // reloaded.
        lastUpdateTime = System.currentTimeMillis()
    }

    /**
     * 应用持仓列表到界面
     * @param list 持仓列表
     */
    private fun applyPendingList(list: List<HomePendingPosition>?) {
        stopRefreshing()
        if (list.isNullOrEmpty()) {
            // When the first load finds no orders or positions, the parent's pagerItem is set to
            // 1; later empty loads leave it unchanged.
            if (firstLoad) {
                parentFragment.pagerItem = 1
            }
            if (pendingList.isNotEmpty()) {
                pendingList.clear()
                positionAdapter.clearItems()
                positionAdapter.notifyDataSetChanged()
            }
            showEmptyHint()
            firstLoad = false
            return
        }
        firstLoad = false
        // When contract positions are present, a reload is scheduled 3 seconds later while this
        // page is current, so they are polled through loadPendingPositions. Both subscription
        // strings are then cleared, so the requestData call below subscribes nothing on this pass.
        // The case with only finance sids keeps assetCode and subscribes normally.
        if (contractAssetId.isNotEmpty()) {
            if (isCurrentTab) {
                postDelayed2(pendingRefreshTask, 3000)
            }
            contractAssetId = ""
            assetCode = ""
            parentFragment.categoryId = 1
            categoryId = 1
        } else if (assetCode.isNotEmpty()) {
            parentFragment.categoryId = 1
            categoryId = 1
        }
        pendingList.clear()
        hideError()
        list.forEach {
            pendingList.add(PositionAdapter.HomePendingPositionItem().apply {
                item = it
            })
        }
        positionAdapter.items = pendingList
        positionAdapter.notifyDataSetChanged()
        requestData()
    }

    /**
     * 显示空数据提示
     */
    private fun showEmptyHint() {
        stopRefreshing()
        // The error view appears only when the current page's own list is empty, so a failed
        // refresh keeps the rows already shown.
        if ((tabType == 0 && pendingList.isEmpty()) || (tabType > 0 && assetList.isEmpty())) {
            showError(transparent = true)
        }
    }

    /**
     * 排序并刷新列表
     * 根据排序模式对列表进行排序
     */
    fun sortAndRefresh() {
        displayList.clear()
        needRefresh = false
        // Without section titles the whole list is sorted at once.
        if (titleList.isEmpty()) {
            displayList = ArrayList(sortAssets(assetList))
        } else {
            // Otherwise each section is sorted separately, so rows never move across category
            // titles. For titles at 0 and 3 over 5 assets, index 0 adds nothing, index 1 adds the
            // 0..3 slice, and the last title adds the 3..5 slice.
            titleList.forEachIndexed { index, item ->
                if (index == 0) {
                    if (item.position > 0) {
                        displayList.addAll(sortAssets(assetList.subList(0, titleList[index].position)))
                    }
                } else {
                    displayList.addAll(sortAssets(assetList.subList(titleList[index - 1].position, titleList[index].position)))
                }
                // 最后一个分类：补上其后的全部品种
                if (index == titleList.size - 1 && titleList[index].position < assetList.size) {
                    displayList.addAll(sortAssets(assetList.subList(titleList[index].position, assetList.size)))
                }
            }
        }
        // The new order is compared by id with the rows the adapter currently holds, and the
        // comparison stops at the first mismatch. A full redraw happens only when that mismatch
        // falls inside the visible range. An adapter with no rows is always filled, and when the
        // order is unchanged nothing is redrawn.
        if (watchAdapter.items.isNotEmpty()) {
            for (index in displayList.indices) {
                val item = displayList[index]
                if (item.item?.id != (watchAdapter.items.getOrNull(index)?.item as? Asset)?.id) {
                    val firstVisibleItemPosition = recyclerView?.getFirstVisiblePosition() ?: 0
                    val lastVisibleItemPosition = recyclerView?.getLastItemPosition() ?: watchAdapter.itemCount
                    needRefresh = (index <= lastVisibleItemPosition && firstVisibleItemPosition <= index)
                    AppLogger.logDebug("Jorin", "list index: $index changed after sorting, ${if (needRefresh) "refresh list" else "but not visible, skip refresh"}")
                    break
                }
            }
        } else {
            needRefresh = true
        }
        if (needRefresh) {
            watchAdapter.items = displayList
            watchAdapter.notifyDataSetChanged()
            AppLogger.logDebug("Jorin", "home sub, index: $tabType, refresh after sorting")
        }
    }

    /**
     * 处理实时行情推送
     * @param candle 实时行情数据
     */
    override fun onBhexData(candle: WSBHEXResult) {
        // Only the realtimes topic, the one requestData subscribes contract ids to, is handled.
        if (candle.topic == "realtimes") {
            val result = candle.data!![0]
            var changeIndex = 0
            for (item in displayList) {
                val asset = item.item
                // Matching is by contract id against the pushed symbol, and only a changed close
                // price counts as an update.
                if (asset != null && asset.id == candle.symbol && asset.bid != result.c) {
                    asset.chgv = result.c - asset.bid
                    // push is set only when a previous price existed; the first price after
                    // applyAssetList reset bid to 0 is not marked as a push.
                    asset.push = asset.bid > 0f
                    asset.bid = result.c
                    asset.open = result.o
                    // The change percent is measured against this push's open, so an open of 100
                    // and a close of 103 gives 3.
                    asset.lc = asset.open
                    asset.chpg = (asset.bid - asset.lc) * 100 / asset.lc
                    val changeIndex2 = changeIndex
                    // The row notification is posted to the main handler rather than made inline,
                    // and the loop ends at the first matching asset.
                    AppSession.mainHandler.postDelayed({
                        watchAdapter.notifyItemChanged(changeIndex2)
                    }, 0)
                    return
                }
                changeIndex++
            }
        }
    }

    /**
     * 定时刷新
     */
    fun scheduleRefresh() {
        // The position page does not re-sort, so no repeating task is started for it.
        if (tabType == 0) return
        postDelayed2(periodicRefreshTask, 1000)
    }

    /**
     * isCurrentTab is checked again when the task runs, so a page left within the 3 seconds does
     * not reload.
     */
    private val pendingRefreshTask = Runnable {
        if (isCurrentTab) {
            loadPendingPositions()
        }
    }
    /**
     * The task re-posts itself every 3 seconds until stopRefresh removes it.
     */
    private val periodicRefreshTask = object : Runnable {
        override fun run() {
            sortAndRefresh()
            postDelayed2(this, 3000)
        }
    }

    /**
     * This holds the account margin level at the last full redraw in updateProfit; it starts
     * empty, so the first change redraws the whole list.
     */
    private var lastMarginLevel = ""

    /**
     * 更新行情价格和持仓盈亏
     * @param data 实时数据
     */
    override fun onWsData(data: WSResult) {
        // A tick with a bid that is zero or negative is ignored, so it is neither cached nor
        // shown.
        if (data.bid <= 0f) return

        updateAssetRate(data.sid, data.bid, data.ask)
        if (tabType != 0) {
            // While marketOpen is false, which only the US tab sets, any tick is taken as proof
            // the market is open: every displayed asset is marked open and the list is redrawn
            // once.
            if (!marketOpen) {
                displayList.forEach {
                    val asset = it.item ?: return@forEach
                    asset.mopen = true
                }
                watchAdapter.notifyDataSetChanged()
                marketOpen = true
            }
            displayList.forEachIndexed { index, item ->
                val asset = item.item
                if (asset != null && asset.sid == data.sid) {
                    // A row is updated only when the asset has a positive last close, so the
                    // percentage never divides by zero. chgv is computed before bid is replaced,
                    // so it holds the move from the previous price.
                    if (asset.lc > 0f && asset.bid != data.bid) {
                        if (!asset.mopen) asset.mopen = true
                        asset.chgv = data.bid - asset.bid
                        asset.chpg = (data.bid - asset.lc) * 100 / asset.lc
                        asset.bid = data.bid
                        asset.push = true
                        watchAdapter.notifyItemChanged(index)
                    }
                    // This return leaves onWsData entirely, so only the first asset with this sid
                    // is handled.
                    return
                }
            }
        } else {
            // On the position page every position with this sid is updated, not just the first
            // one, but only when its rate has already been filled.
            pendingList.forEachIndexed { index, item ->
                val position = item.item ?: return@forEachIndexed
                if (position.sid == data.sid && position.rate.isNotEmpty()) {
                    updateProfit(data.bid, data.ask, position, index)
                }
            }
        }
    }

    /**
     * 请求数据
     * 仅当前标签页订阅实时行情
     */
    override fun requestData() {
        // Only the page that is both visible under the home screen and selected in the parent
        // subscribes.
        if (currentFragment is HomeFragment && parentFragment.selectedIndex == tabType) {
            resetDataCaches()
            // The subscription runs 500 ms later and re-checks that the home screen is still
            // current, so a quick page switch does not subscribe a hidden page.
            AppSession.mainHandler.postDelayed({
                if (currentFragment is HomeFragment) {
                    if (assetCode.isNotEmpty()) {
                        // The base subscription uses assetCode. The position page also calls
                        // requestFirstPage when it has rows.
                        if (pendingList.isNotEmpty())
                            requestFirstPage()
                        super.requestData()
                    }
                    if (contractAssetId.isNotEmpty()) {
                        // Contract ids use a separate realtimes subscription, and its pushes come
                        // back through onBhexData.
                        WebSocketManager.send(contractAssetId, "realtimes")
                    }
                }
            }, 500)
        }
    }

    /**
     * 页面可见时更新数据
     */
    override fun onPageVisible() {
        // Prices pushed while the page was hidden are applied from the rate cache that onWsData
        // keeps filling. push stays false, unlike for live ticks.
        displayList.forEachIndexed { index, item ->
            val asset = item.item ?: return@forEachIndexed
            val rate = findAssetRate(asset.sid)
            if (rate != null && asset.bid != rate.bid) {
                asset.bid = rate.bid
                asset.ask = rate.ask
                asset.push = false
                asset.chpg = (asset.bid - asset.lc) * 100 / asset.lc
                watchAdapter.notifyItemChanged(index)
                AppLogger.logDebug("Jorin", "updated ${asset.asn}'s newest price: ${asset.bid}")
            }
        }
        // Positions whose rate is already filled are recalculated from cached rates; positions
        // with no cached rate keep their old profit.
        pendingList.forEachIndexed { index, item ->
            val position = item.item ?: return@forEachIndexed
            if (position.rate.isNotEmpty()) {
                findAssetRate(position.sid)?.let {
                    updateProfit(it.bid, it.ask, position, index)
                }
            }
        }
    }

    /**
     * 重置页面
     * 刷新data
     */
    override fun resetPage() {
        // The list scrolls to the top and the refresh spinner shows before the reload, and the
        // apply methods stop the spinner.
        recyclerView?.scrollToPosition(0)
        refreshLayout?.setRefreshing(true)
        loadData()
    }

    fun loadData() {
        // tabType picks the loader: 0 loads positions, 1 loads the watch list, and any higher
        // value loads the tab's category assets.
        when (tabType) {
            0 -> loadPendingPositions()
            1 -> loadWatchList()
            else -> loadTabAssets()
        }
    }

    /**
     * 处理事件
     * @param event 事件数据
     */
    override fun onEvent(event: Any?) {
        // Every page handles a scale event, but only assets whose id does not parse to a positive
        // number take the new scale.
        if (event is AssetScaleEvent) {
            displayList.forEachIndexed { index, item ->
                val asset = item.item ?: return@forEachIndexed
                if (asset.id.parseIdOrZero() <= 0) {
                    asset.scale = getDigitsForAsset(asset.id)
                    watchAdapter.notifyItemChanged(index)
                }
            }
        }
        // Category pages do not react to the events below.
        if (tabType > 1) return
        // Account and session changes reload both the position and the watch list pages. A
        // selection change reloads only the watch list, and position, order and operation results
        // reload only the position page.
        if (event is AccountChangedEvent || event is SessionChangedEvent) {
            loadData()
        } else if (tabType == 1 && event is AssetSelection) {
            loadData()
        } else if (tabType == 0 && (event is PositionChangedEvent || event is OrderChangedEvent || event is OperationResult)) {
            loadData()
        }
    }

    /**
     * 创建视图
     * @param inflater 布局加载器
     * @param container 父容器
     * @param savedInstanceState 保存的实例状态
     * @return 根视图
     */
    override fun createView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_refresh_list, container, false)
    }

    /**
     * 初始化视图
     * @param view 根视图
     * @param savedInstanceState 保存的实例状态
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        refreshLayout = requireView().findViewById<MexRefreshLayout>(ViewIds.refreshLayout)
        recyclerView = requireView().findViewById<MexRecyclerView>(ViewIds.recyclerView)
        // The page uses the position adapter when tabType is 0 and the asset adapter otherwise.
        recyclerView?.adapter = if (tabType == 0) positionAdapter else watchAdapter

        val layoutParams = requireView().findViewById<ViewStub>(ViewIds.emptyStub).layoutParams
        (layoutParams as ViewGroup.MarginLayoutParams).bottomMargin = screenHeight / 2
        enableLoadAndRefresh(false, true)
        // Category pages other than US skip the load here; onTabShown loads them later, because
        // their assetList is still empty.
        if (tabType >= 2 && tabKey != "US") return
        resetPage()
    }

    /**
     * 停止刷新
     */
    fun stopRefresh() {
        removeCallback(periodicRefreshTask)
        stopRefreshing()
    }

    /**
     * 标签页显示时处理
     * 根据时间决定是否重新请求数据
     */
    fun onTabShown() {
        // A page that has never loaded is fully reset. The position page, or data older than
        // 3600000 ms (one hour), is reloaded. Otherwise the current rows are kept, subscriptions
        // are renewed, cached prices are applied and the market hours are checked.
        if ((tabType == 0 && firstLoad) || (tabType > 0 && assetList.isEmpty())) {
            resetPage()
        } else if (tabType == 0 || System.currentTimeMillis() - lastUpdateTime > 3600000) {
            loadData()
        } else {
            requestData()
            onPageVisible()
            checkMarketOpen()
        }
        // The re-sort task is started after every showing; scheduleRefresh does nothing for the
        // position page.
        scheduleRefresh()
    }

    /**
     * 设置刷新开关
     * @param enabled 是否启用
     */
    fun setRefreshSwitch(enabled: Boolean) {
        // The flag is passed to the refresh layout unchanged.
        refreshLayout?.setRefreshSwitch(enabled)
    }

    /**
     * 销毁视图
     */
    override fun onDestroyView() {
        super.onDestroyView()
    }
}
