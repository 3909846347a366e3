/*
 * First step of the identity flow, where the user picks a nationality that starts a fresh Profile
 * for the profile step. Tapping the choice field opens the country list. The picked country
 * arrives as a CountryHolder event, and onEvent writes it into that field. Next refuses to
 * continue while the field is empty.
 */
package com.valderen.mobiletrader.ui.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.valderen.mobiletrader.R
import com.valderen.mobiletrader.common.AppUiHelper
import com.valderen.mobiletrader.common.getTextString
import com.valderen.mobiletrader.common.setOnClick
import com.valderen.mobiletrader.event.CountryHolder
import com.valderen.mobiletrader.event.EmptyModelF
import com.valderen.mobiletrader.network.model.Profile
import com.valderen.mobiletrader.ui.base.BaseFragment
import com.valderen.mobiletrader.util.FragmentNavigator

class IDCountryFragment : BaseFragment(), View.OnClickListener {

    private var titleVisible: Boolean = true

    override fun createView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_id_country, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val backView = requireView().findViewById<ImageView>(R.id.country_back)
        applyTopMargin(backView)

        setOnClick(requireView().findViewById<ImageView>(R.id.country_back), this)
        setOnClick(requireView().findViewById<TextView>(R.id.country_choose), this)
        setOnClick(requireView().findViewById<TextView>(R.id.country_next), this)
    }

    override fun isImmersive(): Boolean {
        return titleVisible
    }

    override fun onClick(v: View?) {
        // A tap on any button is ignored while isThrottled reports true for this class's simple
        // name.
        if (AppUiHelper.isThrottled(IDCountryFragment::class.java.simpleName)) {
            return
        }
        when (v) {
            requireView().findViewById<ImageView>(R.id.country_back) -> {
                requestPage()
            }

            requireView().findViewById<TextView>(R.id.country_choose) -> {
                // This passes 1, while the address step passes 2.
                FragmentNavigator.showCountryList(false, 1)
            }

            requireView().findViewById<TextView>(R.id.country_next) -> {
                // This checks the untrimmed text, so only a completely empty field is refused.
                if (requireView().findViewById<TextView>(R.id.country_choose).text.isEmpty()) {
                    AppUiHelper.showShortToast(R.string.please_choose_nation)
                    return
                }

                // A new Profile is built with only nationality set. The profile and address steps
                // fill the rest of this same object.
                FragmentNavigator.showIdProfile(Profile().apply {
                    nationality = requireView().findViewById<TextView>(R.id.country_choose).getTextString()
                })
            }
        }
    }

    override fun onEvent(o: Any?) {
        if (o is CountryHolder) {
            requireView().findViewById<TextView>(R.id.country_choose).text = o.country.name
        } else if (o is EmptyModelF) {
            // The address step posts EmptyModelF after its upload response is handled.
            loadWhenVisible()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
