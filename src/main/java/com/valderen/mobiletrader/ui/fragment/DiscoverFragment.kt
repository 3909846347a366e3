/*
 * Builds the discover tab, which has a row of popular-asset cubes, a row of asset-class entries
 * and a news list. Each one is filled by its own network request. onResume starts a load only
 * while this fragment is current and only for a container that is still empty, so rows already
 * filled are not fetched again. Each callback passes the response through handleResponse, casts it
 * to its result type and returns quietly on a wrong type or empty data. That leaves the container
 * empty, so a later onResume tries again. Taps on the search bar or on any entry go through
 * FragmentNavigator.
 */
package com.valderen.mobiletrader.ui.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import com.valderen.mobiletrader.R
import com.valderen.mobiletrader.ViewIds
import com.valderen.mobiletrader.adapter.AdapterItem
import com.valderen.mobiletrader.adapter.NewsAdapter
import com.valderen.mobiletrader.common.AppUiHelper.dpToPxInt
import com.valderen.mobiletrader.common.formatStripped
import com.valderen.mobiletrader.common.AppUiHelper.getColorByDirection
import com.valderen.mobiletrader.common.AppUiHelper.getCurrentFragment
import com.valderen.mobiletrader.common.AppUiHelper.handleResponse
import com.valderen.mobiletrader.common.AppUiHelper.localizeCategory
import com.valderen.mobiletrader.network.model.News
import com.valderen.mobiletrader.network.result.AssetClassResult
import com.valderen.mobiletrader.network.result.MexCallBack
import com.valderen.mobiletrader.network.result.NewsResult
import com.valderen.mobiletrader.network.result.PopAssetsResult
import com.valderen.mobiletrader.network.result.Response
import com.valderen.mobiletrader.ui.base.BaseFragment
import com.valderen.mobiletrader.ui.widget.MexRecyclerView
import com.valderen.mobiletrader.util.FragmentNavigator

class DiscoverFragment : BaseFragment() {
    /**
     * This one params object is shared by every category entry added in loadAssetClasses. That
     * method sets its leftMargin to 12dp before adding the views, so all entries get the same
     * spacing.
     */
    private val categoryMargin = ViewGroup.MarginLayoutParams(
        ViewGroup.LayoutParams.WRAP_CONTENT,
        ViewGroup.LayoutParams.WRAP_CONTENT,
    )

    /**
     * Created lazily once per fragment and attached to the news list in onViewCreated. loadNews
     * replaces its items as a whole.
     */
    private val newsAdapter by lazy {
        NewsAdapter()
    }

    override fun createView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_discover, container, false)

    override fun onResume() {
        super.onResume()
        // If another fragment is in front when this one resumes, no request is made.
        if (getCurrentFragment() != this@DiscoverFragment) return
        val popAssetsLayout = requireView().findViewById<LinearLayout>(ViewIds.popAssetsLayout)
        // An empty container means nothing has been shown yet, either because no load has run or
        // because an earlier one returned no data. A filled row is left alone.
        if (popAssetsLayout.childCount == 0) loadPopAssets()
        val categoriesLayout = requireView().findViewById<LinearLayout>(ViewIds.discoverCategories)
        if (categoriesLayout.childCount == 0) loadAssetClasses()
        val newsList = requireView().findViewById<MexRecyclerView>(ViewIds.newsList)
        // For the RecyclerView, childCount counts attached item views, not adapter items, so this
        // is 0 until the list has laid out at least one row.
        if (newsList.childCount == 0) loadNews()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val discoverTitle = requireView().findViewById<TextView>(ViewIds.discoverTitle)
        applyTopMargin(discoverTitle)
        val discoverSearch = requireView().findViewById<LinearLayout>(ViewIds.discoverSearch)
        discoverSearch.setOnClickListener {
            FragmentNavigator.showSearch()
        }
        requireView().findViewById<MexRecyclerView>(ViewIds.newsList).adapter = newsAdapter
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    private fun loadPopAssets() {
        PopAssetsResult.getResponse(object : MexCallBack {
            // A failed request leaves the row empty, so the next onResume while current tries
            // again.
            override fun onFailure(e: Exception) {

            }

            override fun onResponse(response: Response) {
                if (!handleResponse(response, responseContext())) return
                val r = response as? PopAssetsResult ?: return
                val assets = r.data
                if (assets.isNullOrEmpty()) return
                // The row is cleared before cubes are added, so a repeated response replaces the
                // cubes instead of appending to them.
                requireView().findViewById<LinearLayout>(ViewIds.popAssetsLayout).removeAllViews()
                // Every cube is 130 by 130 dp with a 12dp start margin, and one params object is
                // reused for all of them.
                val itemLp = LinearLayout.LayoutParams(
                    dpToPxInt(130), dpToPxInt(130)
                )
                itemLp.marginStart = dpToPxInt(12)
                for (asset in assets) {
                    val view = View.inflate(mainActivity, R.layout.item_asset_cube, null)
                    view.findViewById<TextView>(R.id.item_asset_desc).text = asset.fname
                    val name = view.findViewById<TextView>(R.id.item_asset_name)
                    name.text = asset.name
                    val change = view.findViewById<TextView>(R.id.item_asset_change)
                    change.text = formatStripped(asset.chpg)
                    // The colour depends on whether chpg is above zero. A chpg of 0 or below gets
                    // the same colour as a fall, for example 0.0 gives the down colour.
                    name.setTextColor(getColorByDirection(asset.chpg > 0))
                    change.setTextColor(getColorByDirection(asset.chpg > 0))
                    view.setOnClickListener {
                        // The detail screen gets fname when it is not null, and the name
                        // otherwise.
                        FragmentNavigator.showAssetDetail(asset.id, asset.fname ?: asset.name)
                    }
                    // The tag holds the asset model, so the view carries its data.
                    view.tag = asset
                    requireView().findViewById<LinearLayout>(ViewIds.popAssetsLayout).addView(view, itemLp)
                }
            }
        })
    }

    private fun loadAssetClasses() {
        AssetClassResult.getResponse(1, object : MexCallBack {
            override fun onFailure(e: Exception) {

            }

            override fun onResponse(response: Response) {
                if (!handleResponse(response, responseContext())) return
                val r = response as? AssetClassResult ?: return
                val assetClasses = r.data
                if (assetClasses.isNullOrEmpty()) return
                categoryMargin.leftMargin = dpToPxInt(12)
                // Existing entries are removed first, so a second successful response does not
                // duplicate the row.
                requireView().findViewById<LinearLayout>(ViewIds.discoverCategories).removeAllViews()
                for (ac in assetClasses) {
                    val view = View.inflate(mainActivity, R.layout.item_asset_type, null)
                    // The same localized name is shown here and passed to showAssetLabel, along
                    // with the class's asset count and id.
                    view.findViewById<TextView>(R.id.item_asset_type_name).text = localizeCategory(ac.name)
                    view.findViewById<TextView>(R.id.item_asset_type_num).text = ac.assetCount.toString()
                    view.setOnClickListener {
                        FragmentNavigator.showAssetLabel(
                            localizeCategory(ac.name),
                            ac.assetCount,
                            ac.id
                        )
                    }
                    requireView().findViewById<LinearLayout>(ViewIds.discoverCategories).addView(view, categoryMargin)
                }
            }
        })
    }

    private fun loadNews() {
        NewsResult.getResponse("", object : MexCallBack {
            override fun onResponse(response: Response) {
                if (!handleResponse(response, responseContext())) return
                val r = response as? NewsResult ?: return
                // Null data and an empty list both return early, so the adapter keeps whatever
                // items it had before.
                val news = r.data ?: return
                if (news.isEmpty()) return
                // Each News is wrapped in a NewsItem. The new list replaces the adapter's items,
                // and notifyDataSetChanged redraws the whole list.
                val data = arrayListOf<AdapterItem<News>>()
                for (n in news) {
                    val item = NewsAdapter.NewsItem()
                    item.item = n
                    data.add(item)
                }
                newsAdapter.items = data
                newsAdapter.notifyDataSetChanged()
            }

            override fun onFailure(e: Exception) {

            }
        })
    }
}
