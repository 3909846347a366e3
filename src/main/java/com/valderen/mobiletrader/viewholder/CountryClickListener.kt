/*
 * Click listener that posts a CountryHolder event wrapping the country it was built with, so
 * subscribers receive the tapped country.
 */
package com.valderen.mobiletrader.viewholder

import android.view.View
import com.valderen.mobiletrader.common.AppUiHelper
import com.valderen.mobiletrader.event.CountryHolder
import com.valderen.mobiletrader.network.model.Country

class CountryClickListener(private val country: Country) : View.OnClickListener {

    override fun onClick(v: View?) {
        AppUiHelper.postEvent(CountryHolder(country))
    }
}
