/*
 * Orders countries by name with case-sensitive String.compareTo, so upper case sorts first.
 */
package com.valderen.mobiletrader.ui.fragment

import com.valderen.mobiletrader.network.model.Country

internal class CountryNameComparator : Comparator<Country> {

    override fun compare(country1: Country, country2: Country): Int {
        return country1.name.compareTo(country2.name)
    }

}
