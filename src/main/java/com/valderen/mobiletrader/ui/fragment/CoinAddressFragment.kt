/*
 * Shows the saved addresses for one token and chain type, and lets the user delete one, choose one
 * or open the add-address page. onViewCreated sets the title, attaches the adapter and the add
 * button, then loads the list through AssetAddrListResult. A successful response refills two
 * parallel lists, the raw addresses and the adapter items, which stay aligned by index so an
 * adapter position also indexes addresses. An AddressListChangedEvent refetches the list, and
 * choosing a row posts a CoinAddressSelectedEvent before calling requestPage.
 */
package com.valderen.mobiletrader.ui.fragment

import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.valderen.mobiletrader.R
import com.valderen.mobiletrader.ViewIds
import com.valderen.mobiletrader.adapter.AdapterItem
import com.valderen.mobiletrader.adapter.CoinAddressAdapter
import com.valderen.mobiletrader.request.DeleteAddressRequest
import com.valderen.mobiletrader.common.AppUiHelper
import com.valderen.mobiletrader.common.setOnClick
import com.valderen.mobiletrader.event.AddressListChangedEvent
import com.valderen.mobiletrader.event.CoinAddressSelectedEvent
import com.valderen.mobiletrader.interfaces.OnItemClickListener
import com.valderen.mobiletrader.network.model.CoinAddress
import com.valderen.mobiletrader.network.result.AssetAddrListResult
import com.valderen.mobiletrader.network.result.MexCallBack
import com.valderen.mobiletrader.network.result.Response
import com.valderen.mobiletrader.ui.base.BackNavFragment
import com.valderen.mobiletrader.ui.widget.MexRecyclerView
import com.valderen.mobiletrader.ui.widget.SimpleDividerDecoration
import com.valderen.mobiletrader.util.FragmentNavigator

/**
 * view address
 */
class CoinAddressFragment(
    private val coinName: String,
    private val tokenId: String,
    private val chainType: String,
) : BackNavFragment(), View.OnClickListener, OnItemClickListener {
    /**
     * adapterItems and addresses hold the same rows in the same order: showAddresses clears and
     * refills both together, and deleteAddress removes the same index from both.
     */
    private val adapterItems = arrayListOf<AdapterItem<*>>()
    private val addresses = arrayListOf<CoinAddress>()
    private val adapter by lazy { CoinAddressAdapter(this) }

    /**
     * index is the adapter position of the tapped row. The row stays in place until the delete
     * request succeeds. If handleResponse rejects the response the lists are not changed, and a
     * failure only shows a toast.
     */
    private fun deleteAddress(index: Int) {
        AppUiHelper.showLoadingDialog()
        DeleteAddressRequest(addresses[index].id).execute(object : MexCallBack {
            override fun onResponse(response: Response) {
                if (!AppUiHelper.handleResponse(response, !isShowing)) return

                // Removing the same index from both lists keeps them aligned, and
                // notifyItemRemoved updates only that row instead of rebinding the whole list.
                adapterItems.removeAt(index)
                addresses.removeAt(index)
                adapter.setItems(adapterItems)
                adapter.notifyItemRemoved(index)
            }

            override fun onFailure(e: Exception) {
                AppUiHelper.showShortToast(R.string.try_again_later)
            }
        })
    }

    /**
     * This does not show a loading dialog itself. loadData adds one for the first load, while
     * event-driven refreshes run without one. A failure switches to the error view.
     */
    private fun fetchAddresses() {
        AssetAddrListResult.getResponse(tokenId, chainType, object : MexCallBack {
            override fun onResponse(response: Response) {
                if (!AppUiHelper.handleResponse(response, !isShowing)) return
                // Responses of any other type are ignored, so the cast to AssetAddrListResult
                // below is checked.
                if (response !is AssetAddrListResult) return
                showAddresses(response.data)
            }

            override fun onFailure(e: Exception) {
                showError()
            }
        })
    }

    private fun loadData() {
        AppUiHelper.showLoadingDialog()
        fetchAddresses()
    }

    private fun initViews() {
        val recyclerView = requireView().findViewById<MexRecyclerView>(ViewIds.coin_addr_list)
        setRecyclerView(recyclerView)

        getRecyclerView()?.adapter = adapter
        getRecyclerView()?.addItemDecoration(SimpleDividerDecoration())

        val tvAddAddress = requireView().findViewById<TextView>(ViewIds.coin_addr_add)
        setOnClick(tvAddAddress, this)
    }

    /**
     * A null or empty list shows the error state and leaves the previous rows as they are.
     * Otherwise both lists are rebuilt from scratch, so three addresses yield three adapter items
     * at indexes 0 to 2.
     */
    private fun showAddresses(list: List<CoinAddress>?) {
        if (list.isNullOrEmpty()) {
            showError()
            return
        }
        hideError()
        setTopMargin(15)
        adapterItems.clear()
        addresses.clear()
        addresses.addAll(list)
        for (address in list) {
            val item = CoinAddressAdapter.CoinAddressItem()
            item.setItem(address)
            adapterItems.add(item)
        }
        adapter.setItems(adapterItems)
        adapter.notifyDataSetChanged()
    }

    override fun createContentView(): View {
        return View.inflate(mainActivity, R.layout.fragment_coin_address, null)
    }

    override fun onClick(v: View?) {
        // Repeated taps inside the fast-click window, keyed by this class's simple name, are
        // ignored.
        if (AppUiHelper.isFastClick(this::class.java.simpleName)) return

        when (v) {
            requireView().findViewById<TextView>(ViewIds.coin_addr_add) -> {
                FragmentNavigator.showCoinAddAddress(coinName, tokenId, chainType)
            }
        }
    }

    override fun onEvent(event: Any?) {
        when (event) {
            is AddressListChangedEvent -> {
                fetchAddresses()
            }
        }
    }

    /**
     * The action is chosen by the tag of the clicked view. "del" deletes the row at position,
     * "choose" selects it, and any other tag does nothing.
     */
    override fun onItemClick(view: View, position: Int) {
        if (AppUiHelper.isFastClick(this::class.java.simpleName)) return

        when (view.tag) {
            "del" -> {
                deleteAddress(position)
            }


            "choose" -> {
                // Choose this address
                val address = addresses[position]
                AppUiHelper.postEvent(CoinAddressSelectedEvent(address))
                requestPage()
            }
        }
    }

    /**
     * initViews runs before loadData, so the adapter is attached before any result can arrive.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setTitle("${coinName} " + AppUiHelper.getText(R.string.address))
        initViews()
        loadData()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
