/*
 * Shows a paged list of stake records for the id passed in at construction, one network page per
 * request. onViewCreated sets up the list and sends the first request, and each nextPage call
 * sends another. Every successful response goes through showRecords, which appends to the shared
 * items list and decides whether more pages are offered. Failures go to onLoadError, which handles
 * the first page differently from later ones.
 */
package com.valderen.mobiletrader.ui.fragment

import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import com.valderen.mobiletrader.R
import com.valderen.mobiletrader.ViewIds
import com.valderen.mobiletrader.adapter.AdapterItem
import com.valderen.mobiletrader.adapter.StakeAdapter
import com.valderen.mobiletrader.common.AppUiHelper
import com.valderen.mobiletrader.common.show
import com.valderen.mobiletrader.network.result.MexCallBack
import com.valderen.mobiletrader.network.result.Response
import com.valderen.mobiletrader.network.result.StakeRecordResult
import com.valderen.mobiletrader.ui.base.BackNavFragment
import com.valderen.mobiletrader.ui.widget.MexRecyclerView
import com.valderen.mobiletrader.ui.widget.SimpleDividerDecoration

class StakeRecordFragment(private var id: String) : BackNavFragment() {

    /**
     * Collects records across pages and is handed to the adapter on every update, so earlier pages
     * stay visible while new ones are appended.
     */
    private val items = ArrayList<AdapterItem<*>>()
    private val adapter by lazy { StakeAdapter() }

    override fun createContentView(): View {
        return View.inflate(mainActivity, R.layout.fragment_stake_record, null)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setTitle(AppUiHelper.getText(R.string.record))

        recyclerView = requireView().findViewById<MexRecyclerView>(ViewIds.stake_record_list)
        recyclerView?.adapter = adapter
        recyclerView?.addItemDecoration(SimpleDividerDecoration())
        enableLoadAndRefresh(true, false)

        // Only the first load opens the loading dialog; later pages requested through nextPage do
        // not.
        AppUiHelper.showLoadingDialog()
        requestRecords()
    }

    override fun nextPage() {
        super.nextPage()
        // Runs after the base nextPage, so the request uses whatever pageNumber the base class
        // leaves.
        requestRecords()
    }

    private fun requestRecords() {
        StakeRecordResult.getResponse(pageNumber, id, object : MexCallBack {
            override fun onResponse(response: Response) {
                // Stops when the helper rejects the response; it is told whether the fragment is
                // already destroyed.
                if (!AppUiHelper.handleResponse(response, isDestroyed())) return
                if (response !is StakeRecordResult) return
                showRecords(response.data)
            }

            override fun onFailure(e: Exception) {
                onLoadError()
            }
        })
    }

    private fun showRecords(stakeRecords: List<StakeRecordResult.StakeRecord>?) {
        // The load-more placeholder is removed before appending, so it never ends up between two
        // pages of records.
        AppUiHelper.removeLoadMore(items)
        if (stakeRecords.isNullOrEmpty()) {
            // An empty first page means there are no records at all; an empty later page just ends
            // paging and redraws so the removed placeholder disappears.
            if (pageNumber == 1) {
                showError(AppUiHelper.getText(R.string.no_record))
            } else {
                recyclerView?.setLoadMoreEnable(false)
                adapter.notifyDataSetChanged()
            }
            return
        }
        hideError()

        for (record in stakeRecords) {
            val item = StakeAdapter.StakeRecordItem()
            item.item = record
            items.add(item)
        }

        // A page with fewer than 20 records is the last one
        if (stakeRecords.size < 20) recyclerView?.setLoadMoreEnable(false)
        else {
            // A full page (20 records) may have a successor, so load-more stays on and a
            // placeholder is added at the end; a page of 19 ends paging with no placeholder.
            recyclerView?.setLoadMoreEnable(true)
            AppUiHelper.addLoadMore(items)
        }

        requireView().findViewById<LinearLayout>(ViewIds.stake_record_content).show()
        setTopMargin(40)
        adjustNavMargins()

        adapter.items = this.items
        adapter.notifyDataSetChanged()
    }

    override fun onLoadError() {
        if (isDestroyed()) return
        // On the first page there is nothing to keep, so the error view replaces it; on later
        // pages loaded rows stay and only the placeholder is dropped.
        if (pageNumber == 1) showError()
        else {
            AppUiHelper.removeLoadMore(items)
            adapter.notifyDataSetChanged()
        }
        // The base error handling runs after the list has been tidied.
        super.onLoadError()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
