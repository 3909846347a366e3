/*
 * Shows notices in a refreshable list screen, either from the list passed to the constructor or,
 * when that list is empty, from a NoticeResult network request. onViewCreated calls loadNotices,
 * and both paths end in showNotices. showNotices wraps each notice in a NoticeItem, replaces the
 * contents of the lazily created adapter, or shows the error view when there is nothing to show.
 */
package com.valderen.mobiletrader.ui.fragment

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import com.valderen.mobiletrader.R
import com.valderen.mobiletrader.adapter.AdapterItem
import com.valderen.mobiletrader.adapter.NoticeAdapter
import com.valderen.mobiletrader.common.AppUiHelper.dpToPxInt
import com.valderen.mobiletrader.common.AppUiHelper.handleResponse
import com.valderen.mobiletrader.common.AppUiHelper.getText as localizedString
import com.valderen.mobiletrader.common.AppUiHelper.showLoadingDialog
import com.valderen.mobiletrader.network.result.MexCallBack
import com.valderen.mobiletrader.network.result.NoticeResult
import com.valderen.mobiletrader.network.result.Response
import com.valderen.mobiletrader.ui.base.BackNavFragment
import com.valderen.mobiletrader.ui.widget.MexRecyclerView

class NoticeListFragment(private var notices: MutableList<NoticeResult.Notices>) : BackNavFragment() {

    private val adapterLazy = lazy { NoticeAdapter() }
    private val adapter: NoticeAdapter by adapterLazy

    // Uses the notices passed in, or fetches them when none were given
    private fun loadNotices() {
        // A non-empty constructor list is bound at once with no request, so these notices are
        // never refreshed from the network.
        if (notices.isNotEmpty()) {
            showNotices(notices)
            return
        }
        showLoadingDialog()
        NoticeResult.getResponse(object : MexCallBack {
            override fun onFailure(e: Exception) {
                showError(localizedString(R.string.network_error))
            }

            override fun onResponse(response: Response) {
                // Results are bound only when handleResponse, which is told whether the view is
                // already destroyed, returns true.
                if (!handleResponse(response, isViewDestroyed())) {
                    return
                }
                // A response of any other type is dropped without showing an error.
                val noticeResult = response as? NoticeResult ?: return
                showNotices(noticeResult.data)
            }

        })
    }

    private fun showNotices(list: List<NoticeResult.Notices>?) {
        // A null or empty list shows the error view and leaves the adapter's previous items in
        // place.
        if (list.isNullOrEmpty()) {
            showError()
            return
        }
        hideError()
        val items = mutableListOf<AdapterItem<NoticeResult.Notices>>()
        list.forEach {
            val item = NoticeAdapter.NoticeItem()
            item.setItem(it)
            items.add(item)
        }
        adapter.setItems(items)
        adapter.notifyDataSetChanged()
    }

    override fun createContentView(): View {
        return View.inflate(mainActivity, R.layout.fragment_refresh_list, null)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Notices may be bound here, before the adapter is attached below; binding only fills the
        // lazy adapter, so the rows appear once recyclerView.adapter is set.
        loadNotices()
        setTitle(localizedString(R.string.announcement))
        refreshLayout = requireView().findViewById(R.id.refreshLayout)
        recyclerView = requireView().findViewById<MexRecyclerView>(R.id.recyclerView)
        // The refresh layout's existing layout params are changed in place to add a 12dp top
        // margin.
        val lp = refreshLayout?.layoutParams as ViewGroup.MarginLayoutParams
        lp.topMargin = dpToPxInt(12)
        recyclerView?.adapter = adapter
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

}
