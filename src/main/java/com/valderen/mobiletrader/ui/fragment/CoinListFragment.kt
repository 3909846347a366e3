/*
 * Shows a letter-indexed list of the coins in the spot account's balances and opens the deposit or
 * the withdraw screen for the one picked, depending on isBonusEnabled. onViewCreated wires the
 * list, the quick-pick tag views, the A–Z side bar and the search input, then loadCoins builds
 * countries from AppSession.spotAccountInfo. showCountries sorts the full list or a filtered one
 * and hands it to the adapter. CountryHolder events and quick-pick clicks both end in
 * navigateToTransfer.
 */
package com.valderen.mobiletrader.ui.fragment

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import androidx.recyclerview.widget.LinearLayoutManager
import com.valderen.mobiletrader.R
import com.valderen.mobiletrader.ViewIds
import com.valderen.mobiletrader.adapter.AdapterItem
import com.valderen.mobiletrader.adapter.CountryListAdapter
import com.valderen.mobiletrader.common.AppUiHelper.dpToPxInt
import com.valderen.mobiletrader.common.hide
import com.valderen.mobiletrader.common.AppUiHelper.isThrottled
import com.valderen.mobiletrader.common.AppUiHelper.getText as resString
import com.valderen.mobiletrader.common.loadImage as setImageRes
import com.valderen.mobiletrader.common.startsWithIgnoreCase
import com.valderen.mobiletrader.core.AppSession
import com.valderen.mobiletrader.event.CountryHolder
import com.valderen.mobiletrader.interfaces.InputChangeListener
import com.valderen.mobiletrader.network.model.Country
import com.valderen.mobiletrader.ui.base.BackNavFragment
import com.valderen.mobiletrader.ui.widget.AZSideBarView
import com.valderen.mobiletrader.ui.widget.AZTitleDecoration
import com.valderen.mobiletrader.ui.widget.BonusDialog
import com.valderen.mobiletrader.ui.widget.MexRecyclerView
import com.valderen.mobiletrader.ui.widget.RTextView
import com.valderen.mobiletrader.util.FragmentNavigator
import java.util.Locale

class CoinListFragment : BackNavFragment() {
    /**
     * Sets the mode: which balances are kept, whether the bonus views show, and deposit versus
     * withdraw routing. It is read in onViewCreated and loadCoins, so it must be set before the
     * view is created.
     */
    var isBonusEnabled = false
    private val adapter by lazy { CountryListAdapter() }
    /**
     * Holds every coin loadCoins built. Search copies matches into filteredCountries and leaves
     * this list whole, so clearing the search can restore it.
     */
    private val countries = ArrayList<Country>()
    private val filteredCountries = ArrayList<Country>()
    /**
     * Walks the whole view tree on first use, so it needs the view to exist; onViewCreated touches
     * it first.
     */
    private val letterViews: List<RTextView> by lazy { collectTagViews(requireView(), ArrayList()) }

    override fun createContentView(): View = View.inflate(mainActivity, R.layout.fragment_coin_list, null)

    override fun onEvent(event: Any?) {
        if (event is CountryHolder) {
            navigateToTransfer(event.country.name, event.country.tokenId)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setTitle(resString(R.string.choose_coin))
        setSearchHint(resString(R.string.search_coin))
        letterViews.forEach { it.setOnClickListener { v -> onTokenTagClick(v) } }
        requireView().findViewById<MexRecyclerView>(ViewIds.coinList).addItemDecoration(AZTitleDecoration(AZTitleDecoration.TitleProvider(mainActivity), dpToPxInt(1)))
        requireView().findViewById<MexRecyclerView>(ViewIds.coinList).adapter = adapter

        if (isBonusEnabled) {
            requireView().findViewById<ImageView>(ViewIds.coinBonusGif).setImageRes(R.drawable.bonus_bubble)
            requireView().findViewById<RelativeLayout>(ViewIds.coinBonus).setOnClickListener(TipClickListener())
        } else {
            requireView().findViewById<RelativeLayout>(ViewIds.coinBonus).hide()
            requireView().findViewById<ImageView>(ViewIds.coinBonusGif).hide()
        }

        requireView().findViewById<AZSideBarView>(ViewIds.coinSideBar).setOnLetterChangeListener { scrollToLetter(it) }
        loadCoins()
        // An empty query restores the full list, and a query equal to searchText is ignored.
        inputChangeListener = object : InputChangeListener {
            override fun onChange(text: String) {
                when {
                    text.isEmpty() -> showCountries(countries)
                    text != searchText -> filterCountries(text)
                }
            }
        }
    }

    // Quick-pick token views carry the token name as their tag
    private fun collectTagViews(view: View, out: ArrayList<RTextView>): ArrayList<RTextView> {
        // Depth-first walk in child order. Every match is added to the same out list, which the
        // top call returns.
        if (view is RTextView && view.tag != null) {
            out.add(view)
        }
        if (view is ViewGroup) {
            for (i in 0 until view.childCount) {
                collectTagViews(view.getChildAt(i), out)
            }
        }
        return out
    }

    private fun onTokenTagClick(view: View) {
        // The throttle key is the class name, so rapid taps on different tags share one window.
        if (isThrottled(javaClass.simpleName)) return
        val tag = view.tag.toString()
        // The tag string serves as both the coin name and the token id.
        navigateToTransfer(tag, tag)
    }

    private fun scrollToLetter(letter: String) {
        // -1 means no coin starts with that letter, and nothing scrolls.
        val position = adapter.indexOfLetter(letter)
        if (position != -1) {
            val recyclerView = requireView().findViewById<MexRecyclerView>(ViewIds.coinList)
            // An offset of 0 puts the letter's first coin at the top rather than just bringing it
            // into view.
            when (recyclerView.layoutManager) {
                is LinearLayoutManager -> (recyclerView.layoutManager as LinearLayoutManager).scrollToPositionWithOffset(position, 0)
                else -> (recyclerView.layoutManager as LinearLayoutManager).scrollToPosition(position)
            }
        }
    }

    private fun navigateToTransfer(name: String, tokenId: String) {
        if (isBonusEnabled) {
            FragmentNavigator.instance.showCoinDeposit(name, tokenId)
        } else {
            FragmentNavigator.instance.showCoinWithdraw(name, tokenId)
        }
    }

    private fun loadCoins() {
        countries.clear()
        val accountInfo = AppSession.spotAccountInfo
        accountInfo?.balance?.forEach {
            // Keeps a balance only if it allows the current mode. For example, with isBonusEnabled
            // true, a balance with canDeposit true and canWithdraw false is kept; with the flag
            // false it is dropped.
            if ((isBonusEnabled && it.canDeposit) || (!isBonusEnabled && it.canWithdraw)){
                val country = Country()
                country.name = it.tokenName
                country.tokenId = it.tokenId
                // Uppercases the first character with Locale.US, so "btc" gives "B". The letter
                // drives grouping, sorting and side-bar lookup.
                country.letter = it.tokenName.substring(0, 1).uppercase(Locale.US)
                country.flag = it.iconUrl
                countries.add(country)
            }
        }

        when {
            // With no matching balances the empty view is shown.
            countries.isEmpty() -> showError()
            else -> showCountries(countries)
        }
    }

    private fun showCountries(list: ArrayList<Country>) {
        val items = ArrayList<AdapterItem<Country>>()
        // sortedWith returns a new list and is stable, so coins with the same letter, such as
        // "ETH" then "EOS", keep their balance order.
        list.sortedWith(LetterComparator()).forEach {
            val item = CountryListAdapter.CountryListItem()
            item.item = it
            items.add(item)
        }

        when {
            // A search with no matches also lands here and shows the error view.
            items.isEmpty() -> showError()
            else -> {
                // Replaces the whole item list, and notifyDataSetChanged redraws every row.
                adapter.items = items
                adapter.notifyDataSetChanged()

                if (items.size == 0) {
                    showError()
                } else {
                    hideError()
                }
            }
        }
    }

    private fun filterCountries(text: String) {
        filteredCountries.clear()
        for (country in countries) {
            // Case-insensitive prefix match, so "bt" matches "BTC" but not "WBTC".
            if (country.name.startsWithIgnoreCase(text)) {
                filteredCountries.add(country)
            }
        }
        showCountries(filteredCountries)
    }

    private class LetterComparator: Comparator<Country> {
        override fun compare(o1: Country?, o2: Country?): Int {
            // Compares only the letter, and compareValues puts a null letter first.
            return compareValues(o1?.letter, o2?.letter)
        }
    }

    private class TipClickListener: View.OnClickListener {
        override fun onClick(v: View?) {
            // Each click creates and shows a new dialog.
            BonusDialog().show()
        }
    }
}
