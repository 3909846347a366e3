/*
 * Shows one category's assets as tappable rows with a watchlist star, above a search box whose
 * input is rate-limited. onViewCreated sets the title, requests a page of assets, hides the recent
 * and by-category sections, and wires the input and scroll listeners; the response callback then
 * inflates one row per asset into the category list. Typed text is either searched at once or
 * parked in pendingText for searchRunnable, so pendingText and lastSearchTime are shared between
 * the input listener and the delayed run. Tapping a star goes through onWatchlistClick, which asks
 * the server first and changes the star and the asset's iwl only after an accepted response.
 */
package com.valderen.mobiletrader.ui.fragment

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.valderen.mobiletrader.R
import com.valderen.mobiletrader.ViewIds
import com.valderen.mobiletrader.core.DataLoader
import com.valderen.mobiletrader.common.AppUiHelper.getDrawable
import com.valderen.mobiletrader.common.AppUiHelper.handleResponse
import com.valderen.mobiletrader.common.hide
import com.valderen.mobiletrader.common.AppUiHelper.hideKeyboard
import com.valderen.mobiletrader.common.AppUiHelper.isThrottled as isBlocked
import com.valderen.mobiletrader.common.AppUiHelper.postDelayed2
import com.valderen.mobiletrader.interfaces.InputChangeListener
import com.valderen.mobiletrader.interfaces.ScrollViewListener
import com.valderen.mobiletrader.network.model.Asset
import com.valderen.mobiletrader.network.result.AssetListInCategoryResult
import com.valderen.mobiletrader.network.result.MexCallBack
import com.valderen.mobiletrader.network.result.Response
import com.valderen.mobiletrader.ui.base.BackNavFragment
import com.valderen.mobiletrader.ui.widget.MexScrollView

class AssetListFragment(
    private val category: String,
    private val pageStart: Int,
    private val pageSize: Int
) : BackNavFragment() {

    /**
     * Set on the first scroll event, so the keyboard is hidden once per fragment instance and not
     * on every scroll step.
     */
    private var scrolled = false
    /**
     * Latest text waiting for a delayed search; reset to empty when the box is cleared, so a run
     * that is already scheduled does nothing.
     */
    private var pendingText = ""
    /**
     * Time of the last immediate search only; delayed runs do not update it. Starting at 0 makes
     * the first keystroke always search at once.
     */
    private var lastSearchTime = 0L
    /**
     * Used both as the minimum gap between immediate searches and as the delay before a parked
     * search runs.
     */
    private val debounceMillis = 1000L
    /**
     * Reads pendingText when it runs, so a delayed search uses the latest stored text, not the text
     * at the time it was scheduled.
     */
    private val searchRunnable = Runnable { if (pendingText.isNotEmpty()) searchAssets(pendingText) }

    override fun createContentView(): View {
        return View.inflate(mainActivity, R.layout.fragment_search, null)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setTitle(category)
        showSearch()
        loadCategoryAssets()

        // Both sections start hidden and are hidden again whenever the text is cleared, so only
        // the category list and search results show on this screen.
        requireView().findViewById<View>(ViewIds.search_recently).hide()
        requireView().findViewById<View>(ViewIds.search_by_category).hide()
        setInputChangeListener(object : InputChangeListener {
            override fun onChange(text: String) {
                if (text.isEmpty()) {
                    pendingText = ""
                    showSearchResults(false)
                    requireView().findViewById<View>(ViewIds.search_recently).hide()
                    requireView().findViewById<View>(ViewIds.search_by_category).hide()
                } else {
                    // Search right away at most once per interval, otherwise schedule the latest text
                    val currentTime = System.currentTimeMillis()
                    // Example: a keystroke at t=5000 with lastSearchTime 3000 searches now and
                    // sets lastSearchTime to about 5000; a keystroke at t=5400 is parked, and
                    // searchRunnable runs near t=6400 with whatever pendingText holds at that
                    // moment.
                    if (currentTime - lastSearchTime > debounceMillis) {
                        searchAssets(text)
                        lastSearchTime = System.currentTimeMillis()
                    } else {
                        pendingText = text
                        postDelayed2(searchRunnable, debounceMillis)
                    }
                }
            }
        })
        requireView().findViewById<MexScrollView>(ViewIds.search_scroll_view).setOnScrollListener(object :
            ScrollViewListener {
            override fun onScrollChanged(
                scrollView: View,
                x: Int,
                y: Int,
                oldX: Int,
                oldY: Int
            ) {
                if (!scrolled) {
                    hideKeyboard()
                    scrolled = true
                }
            }
        })
    }

    private fun loadCategoryAssets() {
        // Requests assets with pageStart and pageSize and appends one row per asset to
        // search_category_list; the list is not cleared first, so each call adds rows.
        AssetListInCategoryResult.getResponse(pageStart, pageSize, object : MexCallBack {
            override fun onResponse(response: Response) {
                // Stops when handleResponse rejects the response; it is told whether the page is
                // currently hidden.
                if (!handleResponse(response, !isPageVisible)) return
                if (response !is AssetListInCategoryResult) return
                val assets = response.data
                // A null or empty page adds no rows and shows no empty state.
                if (assets.isNullOrEmpty()) return
                for (asset in assets) {
                    val item = View.inflate(
                        mainActivity,
                        R.layout.item_asset_category, null
                    )
                    // The icon and count are hidden, and the trailing image is reused as the
                    // watchlist star.
                    item.findViewById<View>(R.id.item_category_icon).hide()
                    item.findViewById<TextView>(R.id.item_category_title).text = asset.name
                    item.findViewById<TextView>(R.id.item_category_desc).text = asset.fname
                    item.findViewById<View>(R.id.item_category_num).hide()
                    val view = item.findViewById<ImageView>(R.id.item_category_more)
                    view.setImageDrawable(getDrawable(R.drawable.selector_fav))
                    // The star's activated state starts from asset.iwl.
                    view.setActivated(asset.iwl)
                    // The star and the row click capture the same Asset object, so a toggle made
                    // by one star click is seen by the next click on that star.
                    view.setOnClickListener { onWatchlistClick(asset, this@AssetListFragment, view, it) }
                    item.setOnClickListener(AssetClickListener(asset))
                    requireView().findViewById<LinearLayout>(ViewIds.search_category_list)
                        .addView(item)
                }
            }

            // Failures add no rows and show nothing to the user.
            override fun onFailure(e: Exception) {}
        })
    }

    /**
     * Asks the server to set the opposite of asset.iwl, then flips the star and iwl. Example: with
     * iwl false it requests true, and on an accepted response sets the star activated and iwl to
     * true.
     */
    private fun onWatchlistClick(
        asset: Asset,
        fragment: AssetListFragment,
        view: ImageView,
        v: View
    ) {
        // The key includes the asset id, so isBlocked is consulted separately for each asset.
        if (isBlocked("editWatchlist_${asset.id}")) return
        DataLoader.toggleWatchlist(asset.id, !asset.iwl, object : MexCallBack {
            override fun onResponse(response: Response) {
                if (!handleResponse(response, !fragment.isPageVisible)) return
                // Both lines read iwl before it flips, so the star and the model end in the same
                // new state; on a rejected response neither changes.
                view.setActivated(!asset.iwl)
                asset.iwl = !asset.iwl
            }

            override fun onFailure(e: Exception) {}
        })
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
