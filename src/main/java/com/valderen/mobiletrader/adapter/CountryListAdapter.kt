/*
 * Renders a country list where every row, whatever its view type, is an item_country view bound by
 * CountryListHolder.
 */
package com.valderen.mobiletrader.adapter

import android.view.ViewGroup
import com.valderen.mobiletrader.R
import com.valderen.mobiletrader.network.model.Country
import com.valderen.mobiletrader.viewholder.CountryListHolder

class CountryListAdapter : BaseAdapter() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseHolder<*> {
        val view = inflate.inflate(R.layout.item_country, parent, false)
        return CountryListHolder(view)
    }

    class CountryListItem : AdapterItem<Country>() {
        /**
         * Returns the constant directly rather than through a field, with the same result of 1000.
         */
        override fun getViewType() = 1000

        companion object
    }
}
