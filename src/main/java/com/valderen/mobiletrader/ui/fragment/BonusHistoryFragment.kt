/*
 * Shows the bonus history as a paged list, 15 entries per request, with pull-to-refresh and
 * load-more. resetPage and nextPage call the base class and then reload, which requests pageNumber
 * and passes the data to applyResult. Page 1 replaces the list, while later pages first drop the
 * load-more row and then append. A full page adds a load-more row again, a short or empty page
 * turns load-more off, and failures go to onLoadError.
 */
package com.valderen.mobiletrader.ui.fragment

import android.os.Bundle
import android.view.View
import com.valderen.mobiletrader.R
import com.valderen.mobiletrader.adapter.AdapterItem
import com.valderen.mobiletrader.adapter.BonusAdapter
import com.valderen.mobiletrader.common.AppUiHelper
import com.valderen.mobiletrader.network.model.Bonus
import com.valderen.mobiletrader.network.result.BonusHistoryResult
import com.valderen.mobiletrader.network.result.MexCallBack
import com.valderen.mobiletrader.network.result.Response
import com.valderen.mobiletrader.ui.base.BackNavFragment
import com.valderen.mobiletrader.ui.widget.MexRecyclerView
import com.valderen.mobiletrader.ui.widget.MexRefreshLayout

class BonusHistoryFragment : BackNavFragment() {
    /**
     * Shared by all page loads: cleared on page 1, appended to on later pages, and ending in a
     * load-more entry while more pages may follow.
     */
    private val items = ArrayList<AdapterItem<*>>()
    private val adapter: BonusAdapter by lazy {
        BonusAdapter(null)
    }

    override fun createContentView(): View {
        return View.inflate(mainActivity, R.layout.fragment_refresh_list, null)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setTitle(AppUiHelper.getText(R.string.history))

        setRefreshLayout(requireView().findViewById<MexRefreshLayout>(R.id.history_refresh))
        setRecyclerView(requireView().findViewById<MexRecyclerView>(R.id.history_list))
        getRecyclerView()?.adapter = adapter

        // Both pull-to-refresh and load-more start on; applyResult switches load-more off once a
        // page comes back short.
        enableLoadAndRefresh(true, true)

        reload()
    }

    override fun resetPage() {
        super.resetPage()
        // Scrolls back to the top before page 1 is requested again.
        getRecyclerView()?.scrollToPosition(0)
        reload()
    }

    override fun nextPage() {
        super.nextPage()
        reload()
    }

    override fun onLoadError() {
        if (isViewDestroyed()) return
        // A failed first page shows the empty message. A failed later page only drops the
        // load-more row, so the rows already loaded stay.
        if (pageNumber == 1) {
            showEmptyMessage()
        } else {
            AppUiHelper.removeLoadMore(items)
        }

        super.onLoadError()
    }

    private fun reload() {
        AppUiHelper.showLoadingDialog()
        // 15 is the page size, and applyResult compares against the same number to decide whether
        // more pages may exist.
        BonusHistoryResult.getResponse(pageNumber, 15, object : MexCallBack {
            override fun onResponse(response: Response) {
                if (!AppUiHelper.handleResponse(response, isViewDestroyed())) return
                if (response !is BonusHistoryResult) return

                applyResult(response.data)
            }

            override fun onFailure(e: Exception) {
                onLoadError()
            }
        })
    }

    private fun applyResult(content: List<Bonus?>?) {
        // Page 1 starts from nothing. A later page first removes the load-more row that the
        // previous full page added.
        if (pageNumber == 1) {
            items.clear()
        } else {
            AppUiHelper.removeLoadMore(items)
        }

        if (content.isNullOrEmpty()) {
            if (pageNumber == 1) {
                adapter.setItems(items)
                adapter.notifyDataSetChanged()
                showEmptyMessage()
            } else {
                adapter.setItems(items)
                // The load-more row sat right after the last item, so its old index equals the new
                // size. For example, 15 rows plus the row at index 15 leave size 15, giving
                // notifyItemRemoved(15).
                adapter.notifyItemRemoved(items.size)
                getRecyclerView()?.setLoadMoreEnable(false)
            }
            return
        }

        hideError()
        content.forEach {
            val bonusItem: AdapterItem<Bonus> = BonusAdapter.BonusHistoryItem()
            bonusItem.item = it
            items.add(bonusItem)
        }

        // A short page means there is nothing more to load
        if (content.size < 15) {
            // Example: a second page of 7 entries stops further loading. A page of exactly 15 adds
            // the load-more row and allows one more request, which may come back empty.
            getRecyclerView()?.setLoadMoreEnable(false)
        } else {
            getRecyclerView()?.setLoadMoreEnable(true)
            AppUiHelper.addLoadMore(items)
        }

        adapter.setItems(items)
        adapter.notifyDataSetChanged()
    }
}
