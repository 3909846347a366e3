/*
 * Lists the deposit addresses held in AppSession as tappable rows, each opening the deposit screen
 * for that token and chain. The whole content view is one vertical LinearLayout, built once. If
 * the session has no addresses yet, an error state is shown and DataLoader is asked to fetch them;
 * the resulting CoinAddressEvent then fills the list. populateAddresses appends rows to the
 * container and does not clear it first.
 */
package com.valderen.mobiletrader.ui.fragment

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import com.valderen.mobiletrader.R
import com.valderen.mobiletrader.core.AppSession
import com.valderen.mobiletrader.core.DataLoader
import com.valderen.mobiletrader.common.AppUiHelper
import com.valderen.mobiletrader.common.dpToPx
import com.valderen.mobiletrader.event.CoinAddressEvent
import com.valderen.mobiletrader.event.ReloadEvent
import com.valderen.mobiletrader.network.result.CoinAddressResult
import com.valderen.mobiletrader.ui.base.BackNavFragment
import com.valderen.mobiletrader.util.FragmentNavigator

class USDTDepositListFragment : BackNavFragment() {

    /**
     * Built lazily on first access from createContentView and then reused, so later rows go into
     * the container already on screen. It has 21dp of horizontal padding and a rounded white
     * background.
     */
    private val listLayout by lazy {
        LinearLayout(mainActivity).apply {
            orientation = LinearLayout.VERTICAL
            // SHOW_DIVIDER_MIDDLE draws the divider only between rows, never above the first or
            // below the last.
            showDividers = LinearLayout.SHOW_DIVIDER_MIDDLE
            dividerDrawable = AppUiHelper.getDrawable(R.drawable.shape_divider)
            val h = dpToPx(21)
            setPadding(h, 0, h, 0)
            background = AppUiHelper.getDrawable(R.drawable.shape_corner_round_white)
        }
    }

    override fun createContentView(): View {
        return listLayout
    }

    private fun checkAddresses() {
        val list = AppSession.instance.getCoinAddresses()
        // A null list and an empty list are both treated as not loaded yet.
        if (list.isNullOrEmpty()) {
            showError()
            DataLoader.loadCoinAddress()
        } else
            populateAddresses()

    }

    @SuppressLint("SetTextI18n")
    private fun populateAddresses() {
        // A null list adds nothing. Each address adds one 48dp row whose label is the token and
        // chain, for example "USDT (TRC20)".
        AppSession.instance.getCoinAddresses()?.forEach {
            val tView = View.inflate(mainActivity, R.layout.item_more_tv, null) as TextView
            listLayout.addView(tView, ViewGroup.LayoutParams.MATCH_PARENT, dpToPx(48))
            tView.text = "${it.tokenId} (${it.chainType})"
            val clickListener = AddressClickListener(it)
            tView.setOnClickListener(clickListener)
        }
        // The top margin is set only when at least one row exists.
        if (listLayout.childCount > 0)
            setTopMargin(20)
    }

    /**
     * A nested, not inner, class, so it keeps only its one address and no reference to the
     * fragment.
     */
    class AddressClickListener(
        private val address: CoinAddressResult.Address
    ) : View.OnClickListener {
        override fun onClick(v: View?) {
            // Opens the deposit screen with this row's token, chain and address, and the fixed
            // string "xxxx" as the amount.
            FragmentNavigator.instance.showUsdtDeposit(
                address.tokenId,
                address.chainType,
                address.address,
                "xxxx"
            )
        }

    }

    override fun onEvent(any: Any?) {
        when (any) {
            is ReloadEvent -> {
                loadWhenVisible()
            }
            is CoinAddressEvent -> {
                // Adds rows for whatever addresses the session holds at the time of the event.
                populateAddresses()
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        adjustNavMargins()
        setTitle(AppUiHelper.getText(R.string.deposit))
        checkAddresses()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

}
