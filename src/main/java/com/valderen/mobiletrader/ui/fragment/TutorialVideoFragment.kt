/*
 * Shows tutorial videos grouped by category in a two-column grid. The request starts as soon as
 * the view is created, and the callback builds a flat list from the response: a title item for
 * each category, followed by its video items. That list replaces the adapter contents. A span
 * lookup makes each title fill a whole row, so the videos under it pair up in two columns.
 */
package com.valderen.mobiletrader.ui.fragment

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.GridLayoutManager
import com.valderen.mobiletrader.R
import com.valderen.mobiletrader.ViewIds
import com.valderen.mobiletrader.adapter.AdapterItem
import com.valderen.mobiletrader.adapter.TutorialVideoAdapter
import com.valderen.mobiletrader.common.AppUiHelper
import com.valderen.mobiletrader.common.dpToPx
import com.valderen.mobiletrader.network.result.MexCallBack
import com.valderen.mobiletrader.network.result.Response
import com.valderen.mobiletrader.network.result.TutorialVideoResult
import com.valderen.mobiletrader.ui.base.BackNavFragment
import com.valderen.mobiletrader.ui.widget.MexRecyclerView
import com.valderen.mobiletrader.ui.widget.MexRefreshLayout

class TutorialVideoFragment : BackNavFragment() {

    /**
     * Created lazily and independent of the views, so the callback can fill it whether or not it
     * has been attached to the list yet.
     */
    private val adapter by lazy { TutorialVideoAdapter() }

    override fun createContentView(): View {
        return View.inflate(mainActivity, R.layout.fragment_refresh_list, null)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Sent before the list views are looked up; this works because the callback only touches
        // the adapter, which is the same object attached further down.
        requestVideos()

        setTitle(AppUiHelper.getText(R.string.tutorial_video))

        refreshLayout = requireView().findViewById<MexRefreshLayout>(ViewIds.refresh_layout)
        refreshLayout?.run {
            // Adjusts the existing margin params in place: 8dp on each side and 16dp on top.
            val layoutParams = (layoutParams as ViewGroup.MarginLayoutParams)
            layoutParams.leftMargin = dpToPx(8)
            layoutParams.rightMargin = dpToPx(8)
            layoutParams.topMargin = dpToPx(16)
        }
        recyclerView = requireView().findViewById<MexRecyclerView>(ViewIds.refresh_list)
        val layoutManager = GridLayoutManager(mainActivity, 2)
        // Category titles (view type 1001) span both columns
        layoutManager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
            override fun getSpanSize(position: Int): Int {
                // Example: category A with three videos gives rows "A", "v v", "v"; the next title
                // then starts a fresh full row.
                return if (adapter.getItemViewType(position) == 1001) 2 else 1
            }
        }
        recyclerView?.layoutManager = layoutManager
        recyclerView?.adapter = adapter
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    private fun requestVideos() {
        AppUiHelper.showLoadingDialog()
        TutorialVideoResult.getResponse(object : MexCallBack {
            override fun onResponse(response: Response) {
                if (!AppUiHelper.handleResponse(response, isDestroyed())) return
                if (response !is TutorialVideoResult) return
                val video = response.data
                // A null or empty response shows the generic error and leaves the current adapter
                // contents untouched.
                if (video.isNullOrEmpty()) {
                    showError()
                    return
                }
                hideError()

                // A new list is built on every response, so the contents are replaced rather than
                // appended.
                val items = ArrayList<AdapterItem<*>>()
                response.data?.forEach { tutorialVideo ->
                    val itemTitle = TutorialVideoAdapter.TutorialTitleItem()
                    // A category still gets its title even when its video list is null.
                    itemTitle.item = tutorialVideo.cateName
                    items.add(itemTitle)

                    tutorialVideo.items?.forEach { item ->
                        val itemVideo = TutorialVideoAdapter.TutorialVideoItem()
                        itemVideo.item = item
                        items.add(itemVideo)
                    }
                }
                adapter.items = items
                adapter.notifyDataSetChanged()
            }

            override fun onFailure(e: Exception) {
                // Unlike an empty response, a failed request shows the network error text.
                showError(AppUiHelper.getText(R.string.network_error))
            }
        })
    }

}
