/*
 * Paged history list whose content depends on pageType: 1 loads pending contracts, 2 loads trade
 * orders, 3 loads order history, and any other value loads nothing. Contract and trade-order pages
 * use a cursor, the orderId of the last row received, and expect up to 20 rows per page. Order
 * history pages by the base class's pageNumber, 15 rows at a time. Each bind method either clears
 * the shared items list on a first page or strips the load-more footer. It then appends the new
 * rows, adds the footer back only when the page was full, and gives the whole list to the adapter.
 */
package com.valderen.mobiletrader.ui.fragment

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import com.valderen.mobiletrader.R
import com.valderen.mobiletrader.adapter.AdapterItem
import com.valderen.mobiletrader.adapter.PositionAdapter
import com.valderen.mobiletrader.request.CtrPendingRequest
import com.valderen.mobiletrader.request.TradeOrdersRequest
import com.valderen.mobiletrader.common.AppUiHelper.addLoadMore
import com.valderen.mobiletrader.common.AppUiHelper.dpToPxInt
import com.valderen.mobiletrader.common.AppUiHelper.handleResponse
import com.valderen.mobiletrader.common.AppUiHelper.getText as localizedString
import com.valderen.mobiletrader.common.AppUiHelper.removeLoadMore
import com.valderen.mobiletrader.common.AppUiHelper.showLoadingDialog as showProgress
import com.valderen.mobiletrader.network.model.ContractPending
import com.valderen.mobiletrader.network.model.Position
import com.valderen.mobiletrader.network.result.CtrPendingResult
import com.valderen.mobiletrader.network.result.MexCallBack
import com.valderen.mobiletrader.network.result.OrderHistoryResult
import com.valderen.mobiletrader.network.result.Response
import com.valderen.mobiletrader.ui.base.BackNavFragment
import com.valderen.mobiletrader.ui.widget.MexRecyclerView
import com.valderen.mobiletrader.ui.widget.SimpleDividerDecoration

class PositionHistoryFragment(private var pageType: Int) : BackNavFragment() {
    // Order id of the last loaded entry, used as the cursor for the next page
    private var lastOrderId = ""

    /**
     * Rows gathered across all pages; the bind methods change this list and pass it whole to the
     * adapter, so it must match what is on screen.
     */
    private val items = ArrayList<AdapterItem<*>>()
    private val adapterLazy = lazy {
        PositionAdapter()
    }
    private val adapter: PositionAdapter by adapterLazy
    private val dividerLazy = lazy {
        SimpleDividerDecoration()
    }
    private val divider: SimpleDividerDecoration by dividerLazy

    private fun loadByType() {
        when (pageType) {
            1 -> loadPendingContracts()
            2 -> loadPendingOrders()
            3 -> loadOrderHistory()
            else -> {}
        }
    }

    private fun loadPendingContracts() {
        CtrPendingRequest(lastOrderId).send(object : MexCallBack {
            override fun onFailure(e: Exception) {
                onLoadError()
            }

            override fun onResponse(response: Response) {
                if (!handleResponse(response, isViewDestroyed())) {
                    return
                }
                val dataResult = response as? CtrPendingResult ?: return
                bindContractPending(dataResult.data)
            }

        })
    }

    /**
     * The trade-order response is read as a CtrPendingResult and bound as contract-pending rows,
     * the same way as pageType 1.
     */
    private fun loadPendingOrders() {
        TradeOrdersRequest(lastOrderId).send(object : MexCallBack {
            override fun onFailure(e: Exception) {
                onLoadError()
            }

            override fun onResponse(response: Response) {
                if (!handleResponse(response, isViewDestroyed())) {
                    return
                }
                val dataResult = response as? CtrPendingResult ?: return
                bindContractPending(dataResult.data)
            }
        })
    }

    private fun loadOrderHistory() {
        OrderHistoryResult.getResponse(pageNumber, 15, object : MexCallBack {
            override fun onFailure(e: Exception) {
                onLoadError()
            }

            override fun onResponse(response: Response) {
                if (!handleResponse(response, isViewDestroyed())) {
                    return
                }
                val dataResult = response as? OrderHistoryResult ?: return
                bindPositions(dataResult.data)
            }

        })
    }

    private fun bindContractPending(list: List<ContractPending>?) {
        // An empty cursor means this is a first page. The cursor is set only after a non-empty
        // page, so an empty first response keeps it empty.
        if (lastOrderId.isEmpty()) {
            items.clear()
        } else {
            removeLoadMore(items)
        }
        if (list.isNullOrEmpty()) {
            if (lastOrderId.isEmpty()) {
                adapter.setItems(items)
                adapter.notifyDataSetChanged()
                showError()
            } else {
                adapter.setItems(items)
                // The footer removed above sat at index items.size, which is the position reported
                // as removed.
                adapter.notifyItemRemoved(items.size)
                recyclerView?.setLoadMoreEnable(false)
            }
            return
        }
        hideError()
        // The divider is removed before it is added, so repeated pages never stack more than one
        // copy.
        recyclerView?.removeItemDecoration(divider)
        recyclerView?.addItemDecoration(divider)
        val lp = refreshLayout?.layoutParams as ViewGroup.MarginLayoutParams
        lp.topMargin = dpToPxInt(12)
        // Counted after the footer was removed, so this is the real row total. For example, 20
        // earlier rows plus 5 new ones gives 25.
        val itemCount = items.size + list.size
        // If the last entry has no orderId, the cursor falls back to empty, and the next load is
        // treated as a first page.
        lastOrderId = list.lastOrNull()?.orderId ?: ""
        // Rows that are already loaded get the new total too, so every ContractPending carries the
        // same itemCount.
        items.forEach { (it.item as? ContractPending)?.itemCount = itemCount }
        list.forEach {
            it.itemCount = itemCount
            val item = PositionAdapter.CtrHistoryItem()
            item.setItem(it)
            items.add(item)
        }
        // A page of exactly 20 enables load-more even if no more rows exist; the next, empty page
        // then turns it off.
        if (list.size < 20) {
            recyclerView?.setLoadMoreEnable(false)
        } else {
            recyclerView?.setLoadMoreEnable(true)
            addLoadMore(items)
        }
        adapter.setItems(items)
        adapter.notifyDataSetChanged()
    }

    private fun bindPositions(list: List<Position>?) {
        if (pageNumber == 1) {
            items.clear()
        } else {
            removeLoadMore(items)
        }
        if (list.isNullOrEmpty()) {
            if (pageNumber == 1) {
                adapter.setItems(items)
                adapter.notifyDataSetChanged()
                showError()
            } else {
                adapter.setItems(items)
                adapter.notifyItemRemoved(items.size)
                recyclerView?.setLoadMoreEnable(false)
            }
            return
        }
        hideError()
        recyclerView?.removeItemDecoration(divider)
        val lp = refreshLayout?.layoutParams as ViewGroup.MarginLayoutParams
        // Order history uses no top margin and no divider, the opposite of the contract layout set
        // in bindContractPending.
        lp.topMargin = 0
        list.forEach {
            val item = PositionAdapter.FinanceHistoryItem()
            item.setItem(it)
            items.add(item)
        }
        // Fewer than 15 entries ends paging; otherwise a load-more footer is appended.
        if (list.size < 15) {
            recyclerView?.setLoadMoreEnable(false)
        } else {
            recyclerView?.setLoadMoreEnable(true)
            addLoadMore(items)
        }
        adapter.setItems(items)
        adapter.notifyDataSetChanged()
    }

    override fun onLoadError() {
        if (isViewDestroyed()) return
        // A failed first page shows the error view; a failed later page only drops the footer from
        // items, without notifying the adapter.
        if (pageNumber == 1) {
            showError()
        } else {
            removeLoadMore(items)
        }
        super.onLoadError()
    }

    override fun nextPage() {
        // The base class updates its paging state first; the cursor-based loads read only
        // lastOrderId.
        super.nextPage()
        loadByType()
    }

    override fun resetPage() {
        super.resetPage()
        // Clearing the cursor makes the contract and trade-order loads start over and makes
        // bindContractPending treat the reply as a first page.
        lastOrderId = ""
        loadByType()
    }

    override fun createContentView(): View {
        return View.inflate(mainActivity, R.layout.fragment_refresh_list, null)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setTitle(localizedString(R.string.history))
        refreshLayout = requireView().findViewById(R.id.refreshLayout)
        recyclerView = requireView().findViewById<MexRecyclerView>(R.id.recyclerView)
        // The adapter is attached before the first load, so the first bind shows its rows at once.
        recyclerView?.adapter = adapter
        enableLoadAndRefresh(true, true)
        showProgress(false)
        loadByType()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object {
    }

}
