/*
 * Builds a services screen of two four-column icon grids and sends taps on their entries to other
 * screens. The primary and secondary icon lists pair with their title lists by index.
 * setupServiceLists turns each pair into a SingleTv adapter item, leaving out the buy-crypto entry
 * unless the start-up config enables it. Both adapters report taps back to this fragment, whose
 * onItemClick checks the fast-click guard and then picks a FragmentNavigator call by matching the
 * value it receives against the same drawable ids. setupServiceLists runs from onViewCreated, so
 * the grids are rebuilt whenever the view is recreated.
 */
package com.valderen.mobiletrader.ui.fragment

import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.GridLayoutManager
import com.valderen.mobiletrader.R
import com.valderen.mobiletrader.ViewIds
import com.valderen.mobiletrader.adapter.AdapterItem
import com.valderen.mobiletrader.adapter.SingleTvAdapter
import com.valderen.mobiletrader.common.AppUiHelper
import com.valderen.mobiletrader.core.AppSession
import com.valderen.mobiletrader.event.CountHolderQ
import com.valderen.mobiletrader.interfaces.OnItemClickListener
import com.valderen.mobiletrader.network.model.SingleTv
import com.valderen.mobiletrader.ui.base.BackNavFragment
import com.valderen.mobiletrader.ui.widget.MexRecyclerView
import com.valderen.mobiletrader.util.FragmentNavigator

/**
 * Acts as the click listener for both grids' adapters, so every tap on either list arrives in
 * onItemClick.
 */
class ServicesFragment : BackNavFragment(), OnItemClickListener {

    /**
     * Parallel to primaryTitles: the icon at index idx here is shown with the title at index idx
     * there. Both lists must keep the same length (seven) and order, or a title lookup goes out of
     * range or labels the wrong icon.
     */
    private val primaryIcons by lazy {
        listOf(
            R.drawable.icon_home_deposit,
            R.drawable.icon_home_visa,
            R.drawable.icon_home_search,
            R.drawable.icon_home_contest,
            R.drawable.icon_home_referral,
            R.drawable.icon_home_help,
            R.drawable.icon_home_live_chat
        )
    }

    /**
     * Paired by index with secondaryTitles, eleven entries each. Adding a service means adding to
     * both lists at the same position and adding a matching branch in onItemClick.
     */
    private val secondaryIcons by lazy {
        listOf(
            R.drawable.icon_home_positions,
            R.drawable.icon_home_history,
            R.drawable.icon_home_verify,
            R.drawable.icon_home_withdraw,
            R.drawable.icon_home_transfer,
            R.drawable.icon_home_bonus,
            R.drawable.icon_home_staking,
            R.drawable.icon_home_mining,
            R.drawable.icon_home_security,
            R.drawable.icon_home_tutorial_video,
            R.drawable.icon_home_community
        )
    }

    private val primaryTitles by lazy {
        listOf(
            R.string.deposit,
            R.string.buy_crypto_cash,
            R.string.search_asset,
            R.string.trade_contest,
            R.string.referral,
            R.string.help,
            R.string.live_chat
        )
    }

    private val secondaryTitles by lazy {
        listOf(
            R.string.positions,
            R.string.history_order,
            R.string.verify_identity,
            R.string.withdraw,
            R.string.transfer,
            R.string.deposit_bonus,
            R.string.staking,
            R.string.mining,
            R.string.security_center,
            R.string.tutorial_video,
            R.string.community
        )
    }

    override fun createContentView(): View {
        val contentView = View.inflate(mainActivity, R.layout.fragment_services, null)
        return contentView
    }

    private fun setupServiceLists() {
        val primaryList = java.util.ArrayList<AdapterItem<SingleTv>>()
        val secondaryList = java.util.ArrayList<AdapterItem<SingleTv>>()

        // Four columns per row: the eleven secondary entries fill rows of 4, 4 and 3.
        requireView().findViewById<MexRecyclerView>(ViewIds.services_primary_list).layoutManager = GridLayoutManager(mainActivity, 4)
        requireView().findViewById<MexRecyclerView>(ViewIds.services_secondary_list).layoutManager  = GridLayoutManager(mainActivity, 4)

        // A missing start-up config or a null buyCrypto flag counts as false, which hides the
        // entry.
        val allowBuyCrypto = AppSession.instance.startUpConfig?.buyCrypto ?: false
        primaryIcons.indices.forEach { idx ->
            val icon = primaryIcons[idx]
            // The buy-crypto entry is only shown when the start-up config enables it
            if (!allowBuyCrypto && icon == R.drawable.icon_home_visa) {
                // Returns from this lambda only, acting as a continue. The index is skipped, so
                // with the flag off the primary grid shows six entries, a row of 4 and a row of 2.
                return@forEach
            }
            // Title and icon are read at the same index, so the visa icon's title is skipped along
            // with it.
            primaryList += SingleTvAdapter.SingleTvItem().apply {
                setItem(SingleTv(AppUiHelper.getText(primaryTitles[idx]), icon))
            }
        }

        secondaryIcons.indices.forEach { idx ->
            val icon = secondaryIcons[idx]
            secondaryList += SingleTvAdapter.SingleTvItem().apply {
                setItem(SingleTv(AppUiHelper.getText(secondaryTitles[idx]), icon))
            }
        }

        // Both adapters get this fragment as their listener and receive freshly built lists, so
        // recreating the view never duplicates entries.
        val primaryAdapter = SingleTvAdapter(this).also { it.items = primaryList }
        val secondaryAdapter = SingleTvAdapter(this).also { it.items = secondaryList }

        requireView().findViewById<MexRecyclerView>(ViewIds.services_primary_list).adapter = primaryAdapter
        requireView().findViewById<MexRecyclerView>(ViewIds.services_secondary_list).adapter  = secondaryAdapter

        primaryAdapter.notifyDataSetChanged()
        secondaryAdapter.notifyDataSetChanged()
    }

    /**
     * Matches the value passed as position against the drawable ids used for the icons. A value
     * that matches no branch falls through the when and does nothing.
     */
    override fun onItemClick(view: View, position: Int) {
        val tag = ServicesFragment::class.java.simpleName
        // Returns without navigating when AppUiHelper.isFastClick reports true for this class's
        // simple name, so repeated taps that it flags are ignored.
        if (AppUiHelper.isFastClick(tag)) return
        when (position) {
            R.drawable.icon_home_deposit -> FragmentNavigator.instance.showUsdWithdrawOrDeposit(true)
            R.drawable.icon_home_bonus       -> FragmentNavigator.instance.showBonus()
            R.drawable.icon_home_withdraw    -> FragmentNavigator.instance.showUsdWithdrawOrDeposit(false)
            R.drawable.icon_home_search      -> FragmentNavigator.instance.showSearch()
            R.drawable.icon_home_transfer    -> FragmentNavigator.instance.showCoinTransfer()
            R.drawable.icon_home_contest     -> FragmentNavigator.instance.loadContest()
            // The community page is the help base URL with an article path appended, and it is
            // titled with the community string.
            R.drawable.icon_home_community   -> FragmentNavigator.instance.showWebView(
                AppUiHelper.getHelpUrl() + "/articles/360049065211-Community",
                AppUiHelper.getText(R.string.community)
            )
            R.drawable.icon_home_referral    -> FragmentNavigator.instance.showMyReferral()
            R.drawable.icon_home_help        -> FragmentNavigator.instance.showWebView(
                AppUiHelper.getHelpUrl(),
                AppUiHelper.getText(R.string.help)
            )
            R.drawable.icon_home_live_chat   -> FragmentNavigator.instance.showRequestList()
            R.drawable.icon_home_security    -> FragmentNavigator.instance.showSecurity()
            R.drawable.icon_home_tutorial_video -> FragmentNavigator.instance.showTutorialVideo()
            R.drawable.icon_home_history     -> FragmentNavigator.instance.showAccSubHistory()
            // Unlike the other entries, this one calls the base class's requestPage and then posts
            // a CountHolderQ event carrying 0.
            R.drawable.icon_home_positions   -> {
                requestPage()
                AppUiHelper.postEvent(CountHolderQ(0))
            }
            R.drawable.icon_home_staking     -> FragmentNavigator.instance.showStake()
            R.drawable.icon_home_mining      -> FragmentNavigator.instance.showMining()
            R.drawable.icon_home_verify      -> FragmentNavigator.instance.showVerifyProgress()
            R.drawable.icon_home_visa        -> FragmentNavigator.instance.showBuyCryptoWays()
        }
    }

    /**
     * The title is set before the grids are built. setupServiceLists reads views through
     * requireView, which is available here because the content view has already been created.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setTitle(AppUiHelper.getText(R.string.services))
        setupServiceLists()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
