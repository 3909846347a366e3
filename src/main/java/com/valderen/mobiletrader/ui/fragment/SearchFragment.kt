/*
 * Drives the search screen: typed keywords go through a time-based throttle into searchAssets,
 * while the idle state shows saved search history and a server-loaded list of asset categories.
 * The input listener, the clear button and the scroll listener are all wired once in
 * onViewCreated. History is rebuilt on every onResume from a '#'-joined preference string.
 * showSearchResults switches between the result view and the history and category labels. onEvent
 * keeps the activated marker of result rows in step with AssetSelection events, and lastSearchTime
 * and pendingQuery are shared between the input callback and searchRunnable.
 */
package com.valderen.mobiletrader.ui.fragment

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.valderen.mobiletrader.R
import com.valderen.mobiletrader.ViewIds
import com.valderen.mobiletrader.common.AppUiHelper
import com.valderen.mobiletrader.common.clearEditText
import com.valderen.mobiletrader.common.hide
import com.valderen.mobiletrader.common.setOnClick
import com.valderen.mobiletrader.common.show
import com.valderen.mobiletrader.event.AssetSelection
import com.valderen.mobiletrader.interfaces.InputChangeListener
import com.valderen.mobiletrader.interfaces.ScrollViewListener
import com.valderen.mobiletrader.network.model.AssetClass
import com.valderen.mobiletrader.network.result.AssetClassResult
import com.valderen.mobiletrader.network.result.MexCallBack
import com.valderen.mobiletrader.network.result.Response
import com.valderen.mobiletrader.ui.base.BackNavFragment
import com.valderen.mobiletrader.ui.widget.MexScrollView
import com.valderen.mobiletrader.util.FragmentNavigator
import com.valderen.mobiletrader.util.Prefs

/**
 * 搜索页：顶部搜索框、搜索历史与资产分类列表。
 */
class SearchFragment : BackNavFragment() {

    /**
     * Set after the first scroll event and never cleared, so the keyboard is hidden at most once
     * per fragment instance.
     */
    private var scrollReported = false
    /**
     * Time of the last immediate search; it starts at 0, so the first non-empty keyword always
     * searches at once.
     */
    private var lastSearchTime: Long = 0
    private val debounceDelay: Long = 1000 // 防抖延迟时间（毫秒）
    /**
     * Keyword captured for the delayed search; only the value held when searchRunnable runs is
     * searched.
     */
    private var pendingQuery: String = ""
    /**
     * The same instance is used for postDelayed2 and removeCallback, so clearing the input can
     * cancel a search that is already scheduled.
     */
    private val searchRunnable = Runnable {
        searchAssets(pendingQuery)
    }
    /**
     * One params object is shared by every history chip; its margins are set in
     * refreshSearchHistory before the chips are added.
     */
    private val historyLayoutParams = ViewGroup.MarginLayoutParams(
        ViewGroup.LayoutParams.WRAP_CONTENT,
        ViewGroup.LayoutParams.WRAP_CONTENT
    )

    override fun createContentView(): View {
        return View.inflate(mainActivity, R.layout.fragment_search, null)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setTitle(AppUiHelper.getText(R.string.search))
        showSearch()

        loadAssetCategories()

        setInputChangeListener(object: InputChangeListener {
            override fun onChange(keyword: String) {
                // Clearing the input cancels any pending delayed search and returns to the history
                // and category view.
                if (keyword.isEmpty()) {
                    AppUiHelper.removeCallback(searchRunnable)
                    showSearchResults(false)
                } else {
                    // This is a leading-edge throttle: with the last immediate search at t=0,
                    // typing at t=1500 searches at once, while typing at t=400 stores the keyword
                    // and searches it after another 1000 ms; the delayed path does not update
                    // lastSearchTime.
                    if (System.currentTimeMillis() - lastSearchTime > debounceDelay) {
                        // 超过防抖延迟，直接执行
                        searchAssets(keyword)
                        lastSearchTime = System.currentTimeMillis()
                    } else {
                        // 否则，记录关键词并延迟执行
                        pendingQuery = keyword
                        AppUiHelper.postDelayed2(searchRunnable, debounceDelay)
                    }
                }
            }
        })

        // The top bar's back icon doubles as a clear button: when the input has text it empties
        // the input, otherwise it calls requestPage.
        val clearSearch = requireView().findViewById<ImageView>(ViewIds.nav_top_bar_back)
        clearSearch.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                val text = requireView().findViewById<EditText>(ViewIds.search_input)?.getText()
                if (text?.length!! > 0) {
                    clearEditText(requireView().findViewById(ViewIds.search_input))
                } else {
                    requestPage()
                }
            }
        })

        requireView().findViewById<MexScrollView>(ViewIds.search_scroll)
            .setOnScrollListener(object : ScrollViewListener {
                override fun onScrollChanged(
                    view: View,
                    x: Int,
                    y: Int,
                    oldX: Int,
                    oldY: Int
                ) {
                    // 首次滚动时收起键盘
                    if (!scrollReported) {
                        AppUiHelper.hideKeyboard()
                        scrollReported = true
                    }
                }
            })
    }

    override fun showSearchResults(showResult: Boolean) {
        super.showSearchResults(showResult)

        // The recent-search label is hidden while results show or when no history chips exist, so
        // an empty history never leaves a lone heading.
        requireView().findViewById<TextView?>(ViewIds.search_recently)?.visibility =
            if (showResult || requireView().findViewById<LinearLayout?>(ViewIds.search_history)?.childCount == 0)
                View.GONE else View.VISIBLE
        // The category heading depends only on whether results are shown.
        requireView().findViewById<TextView?>(ViewIds.search_category_label)?.visibility =
            if (showResult) View.GONE else View.VISIBLE
    }

    /**
     * 加载资产分类列表：有交易所的分类跳交易所页，否则跳资产列表
     */
    private fun loadAssetCategories() {
        // Category rows are appended to the search_category container when the response arrives;
        // the callback returns without touching the view if handleResponse rejects the response,
        // the result is another type, or the list is null or empty.
        AssetClassResult.getResponse(2, object : MexCallBack {
            override fun onResponse(e: Response) {
                if (!AppUiHelper.handleResponse(e, isDestroyed())) {
                    return
                }
                if (e !is AssetClassResult) {
                    return
                }
                if (e.data.isNullOrEmpty()){
                    return
                }
                for (asset in e.data!!) {
                    // An empty lanKey is overwritten with the name on the model itself, so
                    // CategoryClickListener later localizes the same key that titles the row.
                    if (asset.lanKey.isEmpty()) {
                        asset.lanKey = asset.name
                    }
                    val item =
                        View.inflate(mainActivity, R.layout.item_asset_category, null)
                    item.findViewById<ImageView?>(R.id.item_category_icon).hide()
                    item.findViewById<TextView>(R.id.item_category_title).setText(
                        AppUiHelper.localizeCategory(asset.lanKey)
                    )
                    item.findViewById<TextView?>(R.id.item_category_desc).hide()
                    item.findViewById<TextView>(R.id.item_category_num)
                        .setText(asset.assetCount.toString())

                    // Each row gets its own listener holding its AssetClass.
                    item.setOnClickListener(CategoryClickListener(asset))
                    requireView().findViewById<LinearLayout>(ViewIds.search_category).addView(item)
                }
            }

            override fun onFailure(exception: Exception) {

            }
        })
    }

    /**
     * Routes a category tap: a class with exchanges opens the exchange page by its id, and any
     * other class opens the asset list titled with its localized lanKey.
     */
    internal class CategoryClickListener(private val assetClass: AssetClass) : View.OnClickListener {
        override fun onClick(v: View) {
            if (assetClass.hasExchange) {
                FragmentNavigator.showExchange(assetClass.id)
            } else {
                FragmentNavigator
                    .showAssetList(AppUiHelper.localizeCategory(assetClass.lanKey), 0, assetClass.id)
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // Rebuilt on every resume, so searches saved while away from this page appear when the
        // user returns.
        refreshSearchHistory()
    }

    /**
     * 刷新搜索历史
     */
    private fun refreshSearchHistory() {
        // Returns without doing anything when the view is gone or has no history container.
        view?.findViewById<LinearLayout>(ViewIds.search_history) ?: return
        val cachedData: String? = Prefs.getString2("key_search_history2", "")
        // Null or empty history only hides the label; any chips already in the container are left
        // as they are.
        if (cachedData.isNullOrEmpty()) {
            requireView().findViewById<TextView?>(ViewIds.search_recently)?.hide()
            return
        }

        // Old chips are removed first, so repeated resumes do not duplicate entries.
        requireView().findViewById<LinearLayout?>(ViewIds.search_history)?.removeAllViews()
        historyLayoutParams.leftMargin = AppUiHelper.dpToPxInt(12)
        historyLayoutParams.topMargin = AppUiHelper.dpToPxInt(10)
        // Empty segments are dropped, so "BTC##ETH#" yields exactly two chips, BTC and ETH.
        for (obj in cachedData.split("#").filter { it.isNotEmpty() }) {
            val key = obj
            val item = View.inflate(this.mainActivity, R.layout.item_asset_type, null)
            item.findViewById<TextView>(R.id.item_asset_type_name).setText(key)
            item.findViewById<TextView?>(R.id.item_asset_type_num).hide()
            // Tapping a chip copies its keyword into the search input.
            setOnClick(item) { v ->
                setSearchInputText(key, v)
            }
            requireView().findViewById<LinearLayout?>(ViewIds.search_history)?.addView(item, historyLayoutParams)
            requireView().findViewById<LinearLayout?>(ViewIds.search_history)?.childCount ?: 0
        }

        // The label is shown again only while the result list is GONE, so refreshing during an
        // active search keeps it hidden.
        if (requireView().findViewById<LinearLayout?>(ViewIds.search_history)?.childCount == 0) {
            requireView().findViewById<TextView?>(ViewIds.search_recently)?.hide()
        } else if (requireView().findViewById<LinearLayout?>(ViewIds.search_result)?.visibility == View.GONE) {
            requireView().findViewById<TextView?>(ViewIds.search_recently)?.show()
        }
    }

    private fun setSearchInputText(str: String, view: View) {
        requireView().findViewById<EditText?>(ViewIds.search_input)?.setText(str)
    }

    override fun onEvent(event: Any?) {
        when (event) {
            is AssetSelection -> {
                // 同步结果列表中对应项的激活状态
                val childCount = requireView().findViewById<LinearLayout?>(ViewIds.search_result)?.childCount?:0
                // Rows are matched by the string form of their tag against the event's assetId,
                // and only the first matching row is updated.
                for (i in 0 until childCount) {
                    val child = requireView().findViewById<LinearLayout?>(ViewIds.search_result)?.getChildAt(i)
                    val symbolTag = child?.tag?.toString()
                    if (symbolTag == event.assetId) {
                        child?.findViewById<ImageView>(R.id.item_category_more)?.isActivated =
                            event.enabled
                        break
                    }
                }
            }
        }
    }
}
