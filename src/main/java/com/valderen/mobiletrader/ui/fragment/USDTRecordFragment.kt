/*
 * Shows a paged, refreshable list of deposit and withdrawal records. onViewCreated wires the
 * refresh layout and recycler view and asks for the first page. The base class's nextPage and
 * resetPage move pageNumber, and each override then calls requestRecords. The response is sorted
 * and handed to applyRecords, which rebuilds the shared records list, manages the trailing
 * load-more item and decides whether more pages can be loaded. Failures go through onLoadError,
 * which cleans up according to the current page number.
 */
package com.valderen.mobiletrader.ui.fragment

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import com.valderen.mobiletrader.R
import com.valderen.mobiletrader.ViewIds
import com.valderen.mobiletrader.adapter.AdapterItem
import com.valderen.mobiletrader.adapter.DepWitRecordAdapter
import com.valderen.mobiletrader.common.AppUiHelper.addLoadMore
import com.valderen.mobiletrader.common.AppUiHelper.getText
import com.valderen.mobiletrader.common.AppUiHelper.handleResponse
import com.valderen.mobiletrader.common.AppUiHelper.removeLoadMore
import com.valderen.mobiletrader.common.AppUiHelper.showLoadingDialog
import com.valderen.mobiletrader.network.result.InOutResult
import com.valderen.mobiletrader.network.result.MexCallBack
import com.valderen.mobiletrader.network.result.Response
import com.valderen.mobiletrader.ui.base.BackNavFragment
import com.valderen.mobiletrader.ui.widget.MexRecyclerView
import com.valderen.mobiletrader.ui.widget.MexRefreshLayout
import com.valderen.mobiletrader.ui.widget.SimpleDividerDecoration

class USDTRecordFragment : BackNavFragment() {
    /**
     * Rows given to the adapter; when another page may exist, the last entry is a load-more footer
     * added by addLoadMore.
     */
    private val records = ArrayList<AdapterItem<*>>()
    private val adapter by lazy { DepWitRecordAdapter() }
    private val divider by lazy { SimpleDividerDecoration() }

    override fun createContentView(): View {
        return View.inflate(mainActivity , R.layout.fragment_refresh_list, null)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setTitle(R.string.record.getText())
        setRefreshLayout(requireView().findViewById<MexRefreshLayout>(ViewIds.refresh_layout))
        setRecyclerView(requireView().findViewById<MexRecyclerView>(ViewIds.recycler_view))
        recyclerView?.adapter = adapter
        enableLoadAndRefresh(true, true)
        showLoadingDialog(false)
        requestRecords()
    }

    override fun onLoadError() {
        if (isPageClosed) return
        // A failed first page shows the error view; a failed later page only drops the load-more
        // footer, so the rows already shown stay.
        if (pageNumber == 1) showError() else removeLoadMore(records)
        super.onLoadError()
    }

    override fun nextPage() {
        // super runs first so pageNumber is already advanced when requestRecords reads it.
        super.nextPage()
        requestRecords()
    }

    override fun resetPage() {
        super.resetPage()
        requestRecords()
    }

    private fun requestRecords() {
        InOutResult.getResponse(pageNumber, object : MexCallBack {
            override fun onFailure(e: java.lang.Exception) {
                onLoadError()
            }

            override fun onResponse(response: Response) {
                if (!handleResponse(response, isPageClosed)){
                    return
                }
                if (response !is InOutResult) return
                val datas = response.data
                // Sorting is applied to each page on its own, so the order across pages is
                // whatever the server returns.
                applyRecords(datas?.sortedWith(DateDescComparator()))
            }
        })
    }

    private fun applyRecords(datas: List<InOutResult.Record>?) {
        // The old footer has to go before new rows are appended, otherwise it would sit between
        // two pages.
        if (pageNumber == 1) records.clear() else removeLoadMore(records)
        if (datas.isNullOrEmpty()) {
            if (pageNumber == 1) {
                adapter.setItems(records)
                adapter.notifyDataSetChanged()
                showError()
            } else {
                adapter.setItems(records)
                // Once the footer is removed, records.size equals its old index: 15 rows plus a
                // footer at index 15 leave a size of 15, so position 15 is reported as removed.
                adapter.notifyItemRemoved(records.size)
                recyclerView?.setLoadMoreEnable(false)
            }
        } else {
            hideError()
            // Once rows exist, the divider decoration and the refresh layout's top margin are
            // dropped.
            recyclerView?.removeItemDecoration(divider)
            val params = refreshLayout?.layoutParams as ViewGroup.MarginLayoutParams
            params.topMargin = 0
            for (data in datas) {
                val model = DepWitRecordAdapter.DepWitRecordItem()
                model.item = data
                records.add(model)
            }
            // A short page means there is nothing more to load
            if (datas.size < 15) {
                recyclerView?.setLoadMoreEnable(false)
            }else{
                // A full page of 15 may be followed by more, so the footer is put back at the end;
                // if the next page comes back empty, the empty branch above turns loading off.
                recyclerView?.setLoadMoreEnable(true)
                addLoadMore(records)
            }
            adapter.setItems(records)
            adapter.notifyDataSetChanged()
        }
    }

    private class DateDescComparator : Comparator<InOutResult.Record> {
        override fun compare(o1: InOutResult.Record, o2: InOutResult.Record): Int {
            // The arguments are swapped so the larger createTs sorts first, e.g. records at 100
            // and 300 come out as 300, then 100.
            return compareValues(o2.createTs, o1.createTs)
        }
    }
}
