/*
 * Shows the asset categories of one exchange as tappable rows and runs an asset search from the
 * search box, holding back rapid searches. onViewCreated sets up the screen and starts
 * loadCategories, whose async callback inflates one row per AssetClass into the category list
 * container. Tapping a row opens the asset list for that category and this exchangeId. The input
 * listener and searchRunnable share pendingQuery and lastSearchTime: a search either runs at once
 * or is posted for later with the latest text.
 */
package com.valderen.mobiletrader.ui.fragment

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.valderen.mobiletrader.R
import com.valderen.mobiletrader.ViewIds
import com.valderen.mobiletrader.common.AppUiHelper
import com.valderen.mobiletrader.common.hide
import com.valderen.mobiletrader.common.loadImageUrl
import com.valderen.mobiletrader.interfaces.InputChangeListener
import com.valderen.mobiletrader.interfaces.ScrollViewListener
import com.valderen.mobiletrader.network.model.AssetClass
import com.valderen.mobiletrader.network.result.ExchangeResult
import com.valderen.mobiletrader.network.result.MexCallBack
import com.valderen.mobiletrader.network.result.Response
import com.valderen.mobiletrader.ui.base.BackNavFragment
import com.valderen.mobiletrader.ui.widget.MexScrollView
import com.valderen.mobiletrader.util.FragmentNavigator

/**
 * exchangeId comes in through the constructor and can be read but not set from outside, so it is
 * fixed for the fragment's life.
 */
class ExchangeFragment(exchangeId: Int) : BackNavFragment() {
    var exchangeId: Int = exchangeId
        private set
    /**
     * Set only by the scroll listener and never cleared here, so the keyboard is hidden at most
     * once per fragment instance.
     */
    private var keyboardHidden = false
    /**
     * Holds the newest deferred text; searchRunnable reads it when it fires, not when it is
     * posted, so only the last text typed within the delay is searched.
     */
    private var pendingQuery: String = ""
    /**
     * Updated only when a search runs at once, and starts at 0, so the first non-empty input
     * always searches at once because the current time minus 0 is far above 1000.
     */
    private var lastSearchTime = 0L
    private val searchDelay = 1000L
    /**
     * One shared instance, so removeCallback in the input listener can cancel the search that was
     * posted earlier.
     */
    private val searchRunnable = Runnable {
        searchAssets(pendingQuery)
    }

    private fun loadCategories() {
        ExchangeResult.getResponse(exchangeId, object : MexCallBack {
            override fun onResponse(response: Response) {
                // A false result ends the callback before any row is built.
                if (AppUiHelper.handleResponse(
                        response,
                        isPageClosed()
                    ) == false
                ) {
                    return
                }
                if (response !is ExchangeResult) {
                    return
                }
                // Null or empty data leaves the category list empty without a message.
                if (response.data.isNullOrEmpty()) {
                    return
                }
                val iterator: Iterator<AssetClass> = response.data!!.iterator()
                while (iterator.hasNext()) {
                    val categoryModel = iterator.next()
                    // A blank lanKey is replaced with the category name on the model itself, so
                    // both the title and the click handler below get a non-empty key.
                    if (categoryModel.lanKey.isEmpty()) {
                        categoryModel.lanKey = categoryModel.name
                    }
                    // Inflated with no parent; the row gets its place when it is added to the
                    // list.
                    val categoryItem = View.inflate(
                        mainActivity,
                        R.layout.item_asset_category,
                        null
                    )
                    val categoryIcon = categoryItem.findViewById<ImageView>(R.id.item_category_icon)
                    categoryIcon.loadImageUrl(categoryModel.path)
                    categoryItem.findViewById<TextView>(R.id.item_category_title).setText(
                        AppUiHelper.localizeCategory(categoryModel.lanKey)
                    )
                    categoryItem.findViewById<TextView>(R.id.item_category_desc)
                        .hide()
                    categoryItem.findViewById<TextView>(R.id.item_category_num)
                        .setText(categoryModel.assetCount.toString() + "")
                    categoryItem.setOnClickListener(object : View.OnClickListener {
                        override fun onClick(v: View?) {
                            // The click passes the localized title, the category id and this
                            // fragment's exchangeId.
                            FragmentNavigator.instance.showAssetList(
                                AppUiHelper.localizeCategory(categoryModel.lanKey),
                                categoryModel.id,
                                exchangeId
                            )
                        }
                    })
                    // Rows are appended in the order the response lists them.
                    requireView().findViewById<LinearLayout>(ViewIds.categoryList).addView(categoryItem)
                }
            }

            // Failures are ignored and the list stays as it was.
            override fun onFailure(e: Exception) {}
        })
    }

    override fun createContentView(): View {
        return View.inflate(mainActivity, R.layout.fragment_search, null)
    }

    public override fun onViewCreated(v: View, s: Bundle?) {
        super.onViewCreated(v, s)

        setTitle(AppUiHelper.getText(R.string.exchange))
        showSearch()
        loadCategories()

        requireView().findViewById<TextView>(ViewIds.searchRecently).hide()
        requireView().findViewById<TextView>(ViewIds.searchByCategory).hide()

        setInputChangeListener(object : InputChangeListener {
            override fun onChange(text: String) {
                // Any deferred search is cancelled first, so at most one is queued at a time.
                AppUiHelper.removeCallback(searchRunnable)
                // Clearing the text hides the results and both section headings instead of
                // searching.
                if (text.isEmpty()) {
                    showSearchResults(false)
                    requireView().findViewById<TextView>(ViewIds.searchRecently).hide()
                    requireView().findViewById<TextView>(ViewIds.searchByCategory).hide()
                } else {
                    // Example: the last immediate search ran at t=5000; typing at t=5600 gives
                    // 600, which is not above 1000, so the text is deferred by 1000 ms; typing
                    // again at t=5900 cancels it and posts it again with the newer text.
                    val currentTime = System.currentTimeMillis()
                    val timeSinceLastSearch = currentTime - lastSearchTime

                    // Search at once if the last search is old enough, otherwise search after the delay
                    if (timeSinceLastSearch > searchDelay) {
                        searchAssets(text)
                        // The timestamp is taken after searchAssets returns, and a deferred search
                        // does not update it.
                        lastSearchTime = System.currentTimeMillis()
                    } else {
                        pendingQuery = text
                        AppUiHelper.postDelayed2(searchRunnable, searchDelay)
                    }
                }
            }
        })

        requireView().findViewById<MexScrollView>(ViewIds.scrollView).setOnScrollListener(object : ScrollViewListener {
            override fun onScrollChanged(scrollView: View, x: Int, y: Int, oldx: Int, oldy: Int) {
                // Hide the keyboard on the first scroll only
                if (!keyboardHidden) {
                    AppUiHelper.hideKeyboard()
                    keyboardHidden = true
                }
            }
        })
    }
}
