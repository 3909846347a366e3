/*
 * Shows one account type's balances in a recycler list and reacts to taps and app events. After
 * the view is created it loads the account after a delay that grows with tabIndex (tab 0 after 1
 * s, tab 2 after 3 s), and it loads again whenever onPageHidden is called. selectAccount hands the
 * response to showBalances, which rebuilds the full list in items, and filterItems then passes all
 * of it or the non-zero subset to the adapter according to nonZeroOnly. Header taps toggle that
 * filter; balance taps open the coin flow directly or, for contract-account crypto tokens, only
 * once the demo coin status is known, keeping pendingView so ResumeActionEvent can replay the tap.
 */
package com.valderen.mobiletrader.ui.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.valderen.mobiletrader.R
import com.valderen.mobiletrader.ViewIds
import com.valderen.mobiletrader.adapter.AccountAdapter
import com.valderen.mobiletrader.adapter.AdapterItem
import com.valderen.mobiletrader.core.AppSession
import com.valderen.mobiletrader.core.DataLoader
import com.valderen.mobiletrader.core.TradeConstants
import com.valderen.mobiletrader.common.AppUiHelper.cryptoTokenIds
import com.valderen.mobiletrader.common.AppUiHelper.currentFragment
import com.valderen.mobiletrader.common.AppUiHelper.getDrawable
import com.valderen.mobiletrader.common.AppUiHelper.isThrottled as isBlocked
import com.valderen.mobiletrader.common.parseFloat
import com.valderen.mobiletrader.common.AppUiHelper.showLoadingDialog
import com.valderen.mobiletrader.common.AppUiHelper.showShortToast
import com.valderen.mobiletrader.common.AppUiHelper.getContractAccountType
import com.valderen.mobiletrader.event.ClearBalanceEvent
import com.valderen.mobiletrader.event.OperationResult
import com.valderen.mobiletrader.event.RefreshAccountEvent
import com.valderen.mobiletrader.event.RefreshBalanceEvent
import com.valderen.mobiletrader.event.ResumeActionEvent
import com.valderen.mobiletrader.interfaces.OnItemClickListener
import com.valderen.mobiletrader.network.model.AccountInfo
import com.valderen.mobiletrader.network.model.BalanceInfo
import com.valderen.mobiletrader.network.model.CryptoHeader
import com.valderen.mobiletrader.network.result.AccountInfoResult
import com.valderen.mobiletrader.network.result.MexCallBack
import com.valderen.mobiletrader.network.result.Response
import com.valderen.mobiletrader.ui.base.BaseFragment
import com.valderen.mobiletrader.ui.widget.MexRecyclerView
import com.valderen.mobiletrader.ui.widget.SimpleDividerDecoration
import com.valderen.mobiletrader.util.AppUtils
import com.valderen.mobiletrader.util.FragmentNavigator

/**
 * One account tab. tabIndex picks the account type from accountTypes and must be a valid
 * index there.
 */
class AssetSubFragment(val tabIndex: Int) : BaseFragment(), OnItemClickListener {

    /**
     * Full, unfiltered rows from the last load, header first and then one row per balance;
     * filterItems gives the adapter this list or a subset of it.
     */
    private val items: MutableList<AdapterItem<*>> = ArrayList()
    private val adapter by lazy { AccountAdapter(this) }
    /**
     * Throws on first use if tabIndex is outside accountTypes.
     */
    private val accountType: String by lazy { TradeConstants.accountTypes[tabIndex] }
    /**
     * Current state of the small-balance filter; applied again on every reload.
     */
    private var nonZeroOnly = false
    /**
     * Last value accepted by applyBalanceHidden, seeded from AppSession when the fragment is
     * created.
     */
    private var balanceHidden = AppSession.isValueHidden
    /**
     * Balance row tapped while the demo coin status was not yet resolved; replayed on
     * ResumeActionEvent.
     */
    private var pendingView: View? = null

    override fun createView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.fragment_acc_sub, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().findViewById<MexRecyclerView>(ViewIds.acc_sub_recycler_view)
            .setAdapter(adapter)
        requireView().findViewById<MexRecyclerView>(ViewIds.acc_sub_recycler_view)
            .addItemDecoration(SimpleDividerDecoration(includeFirstItem = tabIndex != 2))
        // Staggers the first load by tab: (tabIndex + 1) * 1000 ms, e.g. 2000 ms for tab 1. If the
        // fragment is destroyed before the load returns, showBalances returns early.
        AppSession.mainHandler.postDelayed({
            selectAccount()
        }, (tabIndex + 1) * 1000L)
    }

    override fun onPageHidden() {
        selectAccount()
    }

    /**
     * Empties only the adapter; items and nonZeroOnly are kept, so a later filterItems call can
     * refill the list.
     */
    private fun resetItems() {
        adapter.clearItems()
        adapter.notifyDataSetChanged()
    }

    /**
     * Headers carry no BalanceInfo, so their total defaults to 1 and they always pass, as does a
     * balance with a null total; any other balance passes only if its total parses above zero.
     * Example: a header plus balances with totals 0, 2 and 0 leaves two rows, the remaining
     * BalanceInfo gets itemCount 2, and the error view is hidden; if all three were 0, only the
     * header remains and the empty view is shown.
     */
    private fun filterItems(checked: Boolean) {
        nonZeroOnly = checked
        val tempItems = if (checked) {
            items.filter { it: AdapterItem<*> ->
                val balanceInfo = (it.item as? BalanceInfo)
                val total = balanceInfo?.total?.parseFloat() ?: 1f
                total > 0
            }
        } else {
            items
        }
        // itemCount includes the header row, and it is written into the same BalanceInfo objects
        // that items also holds.
        tempItems.forEach { item: AdapterItem<*> ->
            (item.item as? BalanceInfo)?.itemCount = tempItems.size
        }
        adapter.setItems(tempItems)
        adapter.notifyDataSetChanged()
        // One row or fewer means no balance is left beyond the header.
        if (tempItems.size <= 1) {
            showEmptyView(background = getDrawable(R.drawable.shape_bottom_round_white))
        } else {
            hideError()
        }
    }

    /**
     * Returns early when the value is unchanged so the list is not redrawn; otherwise it records
     * the flag and redraws every row.
     */
    fun applyBalanceHidden(hidden: Boolean) {
        if (balanceHidden == hidden) return
        balanceHidden = hidden
        adapter.notifyDataSetChanged()
    }

    fun selectAccount() {
        // The success path expects an AccountInfoResult, and any other Response type makes the
        // cast throw. A failure shows a toast only while the fragment is alive.
        DataLoader.onAccountSelected(TradeConstants.accountTypes[tabIndex], object : MexCallBack {
            override fun onResponse(response: Response) = showBalances((response as AccountInfoResult).data)
            override fun onFailure(e: Exception) {
                if (!isDestroyed()) showShortToast(R.string.try_again_later)
            }
        })
    }

    /**
     * The account's rows: its header (the finance summary, or the total with the small-balance
     * filter), then one row per balance.
     */
    private fun showBalances(info: AccountInfo?) {
        // Drops responses that arrive after destruction, including ones from the delayed first
        // load.
        if (isDestroyed()) return
        items.clear()
        val balances = info?.balance.orEmpty()
        // A summary selects the financial header; without one, the crypto header carries the sum
        // of the parsed usdtValue fields. For example, values 10.5 and 4.5 give 15.0, and a null
        // info gives 0.
        items.add(info?.smry?.let { AccountAdapter.FinancialHeaderItem().apply { item = it } }
            ?: AccountAdapter.CryptoHeaderItem().apply { item = CryptoHeader(balances.map { it.usdtValue.parseFloat() }.sum()) })
        balances.forEach { items.add(AccountAdapter.AccountItem().apply { item = it }) }
        // Re-applies the current filter so a reload keeps the header's filter state.
        filterItems(nonZeroOnly)
    }

    override fun onEvent(event: Any?) {
        // Both refresh events trigger a full reload; result and clear events only empty the
        // visible list and leave items untouched.
        if (event is RefreshBalanceEvent || event is RefreshAccountEvent) {
            DataLoader.resetRefreshTimes()
            selectAccount()
        } else if (event is OperationResult || event is ClearBalanceEvent) {
            resetItems()
        } else if (event is ResumeActionEvent) {
            // The replay happens only while AssetFragment is current; otherwise pendingView is
            // kept for a later resume event.
            if (currentFragment !is AssetFragment) return
            if (pendingView != null) {
                // Replayed as a balance row (viewType 1), so it goes through the same checks
                // again, including isBlocked.
                onItemClick(pendingView!!, 1)
                pendingView = null
            }
        }
    }

    /**
     * Non-header rows must carry their BalanceInfo in itemView.tag, or the casts throw. In the
     * contract check, the tag is cast only when the account type matches.
     */
    override fun onItemClick(itemView: View, viewType: Int) {
        // The throttle key is the same for every tab instance.
        if (isBlocked(AssetSubFragment::class.java.simpleName)) return
        // viewType 0 is the header. The new filter state is computed from isSelected before the
        // flag is flipped, so both steps use the same value.
        if (viewType == 0) {
            filterItems(!itemView.isSelected)
            itemView.setSelected(!itemView.isSelected)
        } else if (accountType == getContractAccountType()
            && cryptoTokenIds.contains((itemView.tag as BalanceInfo).tokenId)
            && AppSession.sortMode < 1
        ) {
            // Remember the clicked item so it can be opened again once the status is known
            pendingView = itemView
            // sortMode -1 triggers a status fetch, and the branch is chosen from sortMode after
            // the response; with sortMode 0 the tip is shown at once without a fetch.
            if (AppSession.sortMode == -1) {
                showLoadingDialog()
                DataLoader.loadDemoCoinStatus(object : MexCallBack {
                    override fun onResponse(response: Response) {
                        // If sortMode is still -1 after the response, it is treated as a failure
                        // and shows the retry toast; values outside -1 to 1 do nothing.
                        when (AppSession.sortMode) {
                            -1 -> {
                                onFailure(Exception())
                            }

                            0 -> {
                                // sortMode = 0
                                AppUtils.showDemoCoinTip()
                            }

                            1 -> {
                                // sortMode = 1
                                FragmentNavigator.showCoinFlow(
                                    accountType,
                                    itemView.tag as BalanceInfo
                                )
                            }
                        }
                    }

                    override fun onFailure(e: Exception) {
                        showShortToast(R.string.try_again_later)
                    }
                })
            } else {
                AppUtils.showDemoCoinTip()
            }
        } else FragmentNavigator.showCoinFlow(accountType, itemView.tag as BalanceInfo)
    }
}
