/*
 * Shows a searchable country picker grouped by first letter, with a side bar of letters for
 * jumping. configure sets the page and prefix flag before the view is created, and loadCountries
 * uses both. loadCountries fetches the countries, sorts them by name, and keeps them in
 * allCountries. Search text is matched against the start of each name into filteredCountries. Both
 * lists are drawn through renderCountryList, which also sets each country's letter.
 */
package com.valderen.mobiletrader.ui.fragment

import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import com.valderen.mobiletrader.R
import com.valderen.mobiletrader.ViewIds
import com.valderen.mobiletrader.adapter.AdapterItem
import com.valderen.mobiletrader.adapter.CountryListAdapter
import com.valderen.mobiletrader.common.AppUiHelper
import com.valderen.mobiletrader.common.startsWithIgnoreCase
import com.valderen.mobiletrader.event.CountryHolder
import com.valderen.mobiletrader.interfaces.InputChangeListener
import com.valderen.mobiletrader.network.model.Country
import com.valderen.mobiletrader.network.result.CountryListResult
import com.valderen.mobiletrader.network.result.MexCallBack
import com.valderen.mobiletrader.network.result.Response
import com.valderen.mobiletrader.ui.base.BackNavFragment
import com.valderen.mobiletrader.ui.widget.AZSideBarView
import com.valderen.mobiletrader.ui.widget.AZTitleDecoration
import com.valderen.mobiletrader.ui.widget.MexRecyclerView
import java.util.Locale

class CountryListFragment : BackNavFragment() {

    /**
     * Passed to the country request; set through configure.
     */
    private var page = 0
    /**
     * Copied onto every loaded Country before it is shown.
     */
    private var showPrefix = false
    /**
     * Full sorted list; a search filters from it, and clearing the search shows it again.
     */
    private var allCountries = ArrayList<Country>()
    /**
     * Reused for each search; cleared before each new filter.
     */
    private var filteredCountries = ArrayList<Country>()
    private val countryAdapter: CountryListAdapter by lazy { CountryListAdapter() }
    private fun getAdapter(): CountryListAdapter = countryAdapter

    override fun createContentView(): View {
        return View.inflate(mainActivity, R.layout.fragment_country_list, null)
    }

    /**
     * Returns the same instance so it can be chained after construction. It must be called before
     * the view is created, because loadCountries reads both values.
     */
    fun configure(showPrefix: Boolean, page: Int): CountryListFragment {
        this.showPrefix = showPrefix
        this.page = page
        return this
    }

    override fun onEvent(event: Any?) {
        if (event is CountryHolder) requestPage()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        setTitle(AppUiHelper.getText(R.string.choose_country))
        setSearchHint(AppUiHelper.getText(R.string.search))

        requireView().findViewById<MexRecyclerView>(ViewIds.countryList).addItemDecoration(
            AZTitleDecoration(
                AZTitleDecoration.TitleProvider(mainActivity),
                AppUiHelper.dpToPxInt(1)
            )
        )
        requireView().findViewById<MexRecyclerView>(ViewIds.countryList).adapter = getAdapter()
        requireView().findViewById<AZSideBarView>(ViewIds.countrySideBar)
            .setOnLetterChangeListener { scrollToLetter(it) }

        loadCountries()

        setInputChangeListener(object : InputChangeListener {
            override fun onChange(text: String) {
                // Empty text shows the full list again. Other text is filtered only when it
                // differs from searchText.
                if (text.isEmpty()) {
                    renderCountryList(allCountries)
                } else if (text != searchText) {
                    applyFilter(text)
                }
            }
        })
    }

    private fun scrollToLetter(key: String) {
        val position = getAdapter().indexOfLetter(key)
        // -1 means no row starts with that letter, so the list stays where it is.
        if (position == -1) return

        val rv = requireView().findViewById<MexRecyclerView>(ViewIds.countryList)
        // An offset of 0 puts the letter's first row at the top of the list.
        if (rv.layoutManager is LinearLayoutManager) {
            (rv.layoutManager as LinearLayoutManager).scrollToPositionWithOffset(position, 0)
        } else {
            ((rv.layoutManager as LinearLayoutManager)).scrollToPosition(position)
        }
    }

    private fun loadCountries() {
        AppUiHelper.showLoadingDialog()
        CountryListResult.getResponse(page, object : MexCallBack {
            override fun onFailure(e: Exception) {
                if (!isViewDestroyed()) showError()
            }

            override fun onResponse(response: Response) {
                if (!AppUiHelper.handleResponse(response, isViewDestroyed())) return

                if (response is CountryListResult) {
                    // A missing or empty list shows the error view instead of an empty list.
                    if (response.data != null && response.data!!.list != null && response.data!!.list!!.isNotEmpty()) {
                        val countries = response.data!!.list!!.sortedWith(CountryNameComparator())
                        // The sorted copy is stored back, so the response holds the same order as
                        // the screen.
                        response.data!!.list = countries
                        for (country in countries) {
                            country.showPrefix = showPrefix
                            // Each flag gets urlPrefix in front: with urlPrefix "img/" and flag
                            // "de.png", it becomes "img/de.png".
                            country.flag = response.data!!.urlPrefix + country.flag
                            // Countries are appended in sorted order, so allCountries stays sorted
                            // by name.
                            allCountries.add(country)
                        }
                        renderCountryList(allCountries)
                    } else {
                        showError()
                    }
                }
            }
        })
    }

    private fun renderCountryList(countries: List<Country>) {
        val items = ArrayList<AdapterItem<Country>>()
        for (country in countries) {
            val item = CountryListAdapter.CountryListItem()
            item.setItem(country)
            // The letter is the first character in upper case with Locale.US, so a name "austria"
            // gets "A". It is written on the shared Country object each time the list is drawn.
            country.letter = country.name.substring(0, 1).uppercase(Locale.US)
            items.add(item)
        }

        // A new item list is built on each call, and the adapter gets all of it at once.
        getAdapter().setItems(items)
        getAdapter().notifyDataSetChanged()
        if (items.isEmpty()) {
            showError()
        } else {
            hideError()
        }
    }

    private fun applyFilter(text: String) {
        filteredCountries.clear()
        for (country in allCountries) {
            // This is a case-insensitive prefix match: "ge" matches "Germany" but not "Niger". The
            // order follows allCountries, so it stays sorted.
            if (country.name.startsWithIgnoreCase(text)) {
                filteredCountries.add(country)
            }
        }
        renderCountryList(filteredCountries)
    }

}
