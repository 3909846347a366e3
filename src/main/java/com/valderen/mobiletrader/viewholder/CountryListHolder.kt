/*
 * Binds one Country into a list row showing its flag image, name and optional prefix, and attaches
 * a listener that posts the country when the row is tapped.
 */
package com.valderen.mobiletrader.viewholder

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.valderen.mobiletrader.R
import com.valderen.mobiletrader.adapter.BaseHolder
import com.valderen.mobiletrader.common.loadImage
import com.valderen.mobiletrader.network.model.Country

class CountryListHolder(itemView: View) : BaseHolder<Country>(itemView) {
    private lateinit var nameText: TextView
    private lateinit var prefixText: TextView
    private lateinit var iconImage: ImageView

    override fun initViews() {
        nameText = findViewById(R.id.item_country_name) as TextView
        iconImage = findViewById(R.id.item_country_icon) as ImageView
        prefixText = findViewById(R.id.item_country_prefix) as TextView
    }

    override fun bindData(item: Country, position: Int) {
        iconImage.loadImage(item.flag)
        nameText.text = item.name
        // The prefix shows only when showPrefix is set and prefix is neither null nor empty.
        // Otherwise it is blanked so a recycled row does not keep an earlier country's prefix.
        if (item.showPrefix && !item.prefix.isNullOrEmpty()) {
            prefixText.text = item.prefix
        } else {
            prefixText.text = ""
        }
        // A new listener is built on each bind, so a tap always carries the currently bound item.
        itemView.setOnClickListener(CountryClickListener(item))
    }
}
