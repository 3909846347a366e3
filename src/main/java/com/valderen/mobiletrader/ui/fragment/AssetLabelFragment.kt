/*
 * Shows the assets under one label: a two-line title with the label name and an asset count, above
 * a list filled through WatchListAdapter. onViewCreated shows the count passed to the constructor
 * right away, attaches the list and calls loadAssets. loadAssets requests assets by labelType and,
 * on an accepted response, replaces the title count with the list size and refills the adapter.
 * The recycler view is created lazily and returned as the BackNavFragment content view.
 */
package com.valderen.mobiletrader.ui.fragment

import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.style.RelativeSizeSpan
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.LinearLayoutManager
import com.valderen.mobiletrader.R
import com.valderen.mobiletrader.ViewIds
import com.valderen.mobiletrader.adapter.AdapterItem
import com.valderen.mobiletrader.adapter.WatchListAdapter
import com.valderen.mobiletrader.common.AppUiHelper
import com.valderen.mobiletrader.network.model.Asset
import com.valderen.mobiletrader.network.result.AssetLabelResult
import com.valderen.mobiletrader.network.result.MexCallBack
import com.valderen.mobiletrader.network.result.Response
import com.valderen.mobiletrader.ui.base.BackNavFragment
import com.valderen.mobiletrader.ui.widget.MexRecyclerView

/**
 * name and count only feed the title; labelType chooses which assets AssetLabelResult requests.
 */
class AssetLabelFragment(private var name: String, private var count: Int, private var labelType: Int) :
    BackNavFragment() {
    private val recyclerView2 by lazy { MexRecyclerView(mainActivity) }
    private val adapter by lazy { WatchListAdapter() }
    /**
     * The adapter's item list, cleared and refilled on each response.
     */
    private val items = arrayListOf<AdapterItem<*>>()

    private fun loadAssets() {
        AppUiHelper.showLoading()
        AssetLabelResult.getResponse(
            labelType,
            object : MexCallBack {
                // A failure only shows a toast; the title count and the rows keep their previous
                // values.
                override fun onFailure(e: Exception) {
                    AppUiHelper.showShortToast(R.string.network_error)
                }

                override fun onResponse(response: Response) {
                    // isViewDestroyed() is passed to handleResponse, and a false result drops the
                    // response.
                    if (!AppUiHelper.handleResponse(response, isViewDestroyed())) return
                    when (response) {
                        is AssetLabelResult -> {
                            // A null data field leaves the screen unchanged; an empty list shows 0
                            // and clears the rows.
                            response.data?.let {
                                showAssetCount(it.size)
                                setAssets(it)
                            }
                        }
                    }
                }
            }
        )
    }

    private fun setAssets(list: List<Asset>) {
        // Clearing first replaces the old rows instead of appending to them.
        items.clear()

        list.forEach {
            items.add(WatchListAdapter.WatchListItem().apply { setItem(it) })
        }
        adapter.setItems(items)
        adapter.notifyDataSetChanged()
    }

    private fun showAssetCount(assetCount: Int) {
        // Two lines, so both the name and the count line fit in the title.
        requireView().findViewById<AppCompatTextView>(ViewIds.title_left).maxLines = 2
        // For example, name "DeFi" with assetCount 12 gives "DeFi\n12 " plus the assets text. The
        // span below runs from index 4, the newline, to the end, so everything after the name is
        // drawn at 0.6 size.
        val string = "${name}\n$assetCount ${AppUiHelper.getText(R.string.assets)}"
        val spannable = SpannableString(string)
        // shrink the asset count line below the name
        spannable.setSpan(
            RelativeSizeSpan(0.6f),
            name.length,
            string.length,
            Spannable.SPAN_EXCLUSIVE_INCLUSIVE
        )
        requireView().findViewById<AppCompatTextView>(ViewIds.title_left).text = spannable
    }

    override fun createContentView(): View {
        return recyclerView2
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        showAssetCount(count)

        (recyclerView2.layoutParams as? ViewGroup.MarginLayoutParams)?.apply {
            leftMargin = AppUiHelper.dpToPxInt(12)
            rightMargin = leftMargin
            bottomMargin = leftMargin
            topMargin = leftMargin
        }
        recyclerView2.layoutManager = LinearLayoutManager(mainActivity)
        recyclerView2.isNestedScrollingEnabled = false
        recyclerView2.adapter = adapter

        // Loading starts after the adapter is attached, so the first response has a list to fill.
        loadAssets()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
