/*
 * Fills in the personal details step of identity verification, after a phone is bound so that the
 * step opens. Each Next is tapped while a field is missing and must show the toast for that field,
 * through refused. The country picker is used twice, for nationality and for the address country;
 * rows reads its laid-out rows once they appear. The form is then sent, once with the upload path
 * failing. At the end the server must hold the profile under review.
 */
package com.valderen.mobiletrader.security

import android.view.View
import android.widget.RadioButton
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.valderen.mobiletrader.AppLaunch
import com.valderen.mobiletrader.R
import com.valderen.mobiletrader.security.Steps.bindPhone
import com.valderen.mobiletrader.security.Steps.dialog
import com.valderen.mobiletrader.security.Steps.page
import com.valderen.mobiletrader.security.Steps.string
import com.valderen.mobiletrader.security.Steps.tap
import com.valderen.mobiletrader.security.Steps.tapIn
import com.valderen.mobiletrader.security.Steps.text
import com.valderen.mobiletrader.security.Steps.toastShows
import com.valderen.mobiletrader.security.Steps.type
import com.valderen.mobiletrader.security.Steps.view
import com.valderen.mobiletrader.ui.fragment.CountryListFragment
import com.valderen.mobiletrader.ui.fragment.IDAddressFragment
import com.valderen.mobiletrader.ui.fragment.IDCountryFragment
import com.valderen.mobiletrader.ui.fragment.IDPassportFragment
import com.valderen.mobiletrader.ui.fragment.IDProfileFragment
import com.valderen.mobiletrader.ui.fragment.VerifyProgressFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

/**
 * Personal details: nationality (country picker: name filter, nothing found, filter cleared), names, gender, birthday, address,
 * each refused while missing; then sent to the server, and the ID step opens.
 */
class KycFormTest : AppTest() {
    @Test
    fun detailsAreCheckedSentAndLeadToTheIdStep() {
        Steps.signedInAtSettings()
        // Without a bound phone the progress page keeps the profile row disabled.
        bindPhone()
        tap(R.id.settingsVerify)
        page<VerifyProgressFragment>()
        // The progress page loads the user's status from the server; the row enables only after
        // that.
        assertTrue(AppLaunch.runUntil(10_000) { view<View>(R.id.progressProfile).isEnabled })
        tap(R.id.progressProfile)
        page<IDCountryFragment>()
        refused(R.id.country_next, R.string.please_choose_nation)
        tap(R.id.country_choose)
        page<CountryListFragment>()
        val list = view<RecyclerView>(R.id.countryList)
        // Wait for the country list to load; more than two items shows it is the full list and not
        // a leftover one.
        assertTrue(AppLaunch.runUntil(10_000) { list.adapter!!.itemCount > 2 })
        // Saved so that clearing the filter can be checked against the unfiltered count.
        val all = list.adapter!!.itemCount
        // No country by that name: the error view; the box cleared: every country again; a prefix: the countries it starts.
        type(R.id.search_input, "zz")
        assertEquals(View.VISIBLE, view<View>(R.id.error_layout).visibility)
        type(R.id.search_input, "")
        assertTrue(AppLaunch.runUntil(3_000) { list.adapter!!.itemCount == all })
        type(R.id.search_input, "ge")
        // "ge" leaves exactly one country, so the list holds only Germany.
        assertEquals(listOf("Germany"), countries())
        assertEquals(View.GONE, view<View>(R.id.error_layout).visibility)
        // Tapping the row picks it and returns to the nationality page.
        tapIn(rows().first())
        page<IDCountryFragment>()
        assertEquals("Germany", text(R.id.country_choose))
        tap(R.id.country_next)

        page<IDProfileFragment>()
        refused(R.id.profile_next, R.string.input_first_name)
        // Leading and trailing spaces around the name still pass the first-name check.
        type(R.id.profile_first_name, " Ana ")
        refused(R.id.profile_next, R.string.input_last_name)
        type(R.id.profile_last_name, "Lind")
        refused(R.id.profile_next, R.string.choose_gender)
        // Set on the radio button directly rather than by a tap.
        view<RadioButton>(R.id.profile_gender_female).isChecked = true
        refused(R.id.profile_next, R.string.choose_birthday)
        tap(R.id.profile_year)
        // Confirming the date picker without changing it sets the birthday to its default date.
        tapIn(dialog().findViewById(R.id.datepicker_confirm))
        tap(R.id.profile_next)

        page<IDAddressFragment>()
        refused(R.id.address_next, R.string.please_enter_the_street)
        type(R.id.address_street, "1 Main St")
        refused(R.id.address_next, R.string.please_enter_the_city)
        type(R.id.address_city, "Berlin")
        refused(R.id.address_next, R.string.please_enter_the_state)
        type(R.id.address_province, "BE")
        refused(R.id.address_next, R.string.please_choose_country)
        tap(R.id.address_country)
        page<CountryListFragment>()
        type(R.id.search_input, "spa")
        // single() fails unless "spa" leaves exactly one row.
        tapIn(rows().single())
        page<IDAddressFragment>()
        refused(R.id.address_next, R.string.please_enter_zip_code)
        type(R.id.address_code, "10115")
        // A send that fails says so, and the page stays.
        AppLaunch.failing("/rest/v1/uploadUserInfo") { refused(R.id.address_next, R.string.try_again_later) }
        // The failed send leaves the address page open; the next tap sends the form with the
        // server working.
        page<IDAddressFragment>()
        tap(R.id.address_next)
        page<IDPassportFragment>()
        // The server has the details under review.
        assertEquals(1, Steps.kyc().profile)
    }

    /**
     * Taps the button and expects the toast; the message text is part of the failure text.
     */
    private fun refused(button: Int, message: Int) {
        tap(button)
        assertTrue("toast " + string(message), toastShows(string(message)))
    }

    /**
     * Returns only the rows the RecyclerView has laid out, not every adapter item.
     */
    private fun rows(): List<View> {
        val list = view<RecyclerView>(R.id.countryList)
        // A short run first lets a pending filter update the list before its children are read.
        AppLaunch.runUntil(300)
        // Then wait up to 10 seconds for at least one laid-out row.
        assertTrue(AppLaunch.runUntil(10_000) { list.childCount > 0 })
        return (0 until list.childCount).map { list.getChildAt(it) }
    }

    /**
     * The country names shown in those rows, in screen order.
     */
    private fun countries() = rows().map { it.findViewById<TextView>(R.id.item_country_name).text.toString() }
}
