/*
 * Collects the address part of an identity profile and uploads the whole profile. The Profile
 * passed in already holds the earlier steps' fields, and submitAddress writes street, city,
 * province, country and postal code into it before sending it with UserInfoUploadRequest. The
 * country field is filled only through onEvent, after the country list posts a CountryHolder.
 * After a handled response the flow may open the passport step, and it then posts an EmptyModelF,
 * which every step fragment here answers with loadWhenVisible.
 */
package com.valderen.mobiletrader.ui.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import com.valderen.mobiletrader.R
import com.valderen.mobiletrader.request.UserInfoUploadRequest
import com.valderen.mobiletrader.common.AppUiHelper
import com.valderen.mobiletrader.common.getTextString
import com.valderen.mobiletrader.common.setOnClick
import com.valderen.mobiletrader.core.AppSession
import com.valderen.mobiletrader.event.CountryHolder
import com.valderen.mobiletrader.event.EmptyModelF
import com.valderen.mobiletrader.network.model.Profile
import com.valderen.mobiletrader.network.result.MexCallBack
import com.valderen.mobiletrader.network.result.Response
import com.valderen.mobiletrader.ui.base.BaseFragment
import com.valderen.mobiletrader.util.FragmentNavigator

/**
 * profile is mutated in place, so the caller's object sees every field written here.
 */
class IDAddressFragment(private var profile: Profile) : BaseFragment(), View.OnClickListener {

    private var titleVisible: Boolean = true

    override fun createView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_id_address, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val backView = requireView().findViewById<ImageView>(R.id.address_back)
        applyTopMargin(backView)

        setOnClick(requireView().findViewById<ImageView>(R.id.address_back), this)
        setOnClick(requireView().findViewById<TextView>(R.id.address_country), this)
        setOnClick(requireView().findViewById<TextView>(R.id.address_next), this)

        requireView().findViewById<EditText>(R.id.address_street).filters = AppUiHelper.getInputFilters()
        requireView().findViewById<EditText>(R.id.address_city).filters = AppUiHelper.getInputFilters()
        requireView().findViewById<EditText>(R.id.address_province).filters = AppUiHelper.getInputFilters()

        // Pressing the keyboard's Go action on the last field acts as a tap on Next. Returning
        // false leaves the action unconsumed, so the default editor handling still runs.
        requireView().findViewById<EditText>(R.id.address_code).setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_GO) {
                requireView().findViewById<TextView>(R.id.address_next).performClick()
            }
            false
        }
    }

    override fun isImmersive(): Boolean {
        return titleVisible
    }

    override fun onClick(v: View?) {
        // A tap on any button is ignored while isThrottled reports true for this class's simple
        // name.
        if (AppUiHelper.isThrottled(IDAddressFragment::class.java.simpleName)) {
            return
        }
        when (v) {
            requireView().findViewById<ImageView>(R.id.address_back) -> {
                requestPage()
            }

            requireView().findViewById<TextView>(R.id.address_country) -> {
                // The chosen country comes back as a CountryHolder event and is handled in
                // onEvent; the country step passes 1 here instead of 2.
                FragmentNavigator.showCountryList(false, 2)
            }

            requireView().findViewById<TextView>(R.id.address_next) -> {
                submitAddress()
            }
        }
    }

    /**
     * Each field is trimmed and written into profile before it is checked. The first empty field
     * shows its toast and stops, so the fields before it stay written; for example, an empty city
     * leaves the new street in profile and nothing is sent.
     */
    private fun submitAddress() {
        profile.street = requireView().findViewById<EditText>(R.id.address_street).getTextString().trim()
        if (profile.street.isEmpty()) {
            AppUiHelper.showShortToast(R.string.please_enter_the_street)
            return
        }
        profile.city = requireView().findViewById<EditText>(R.id.address_city).getTextString().trim()
        if (profile.city.isEmpty()) {
            AppUiHelper.showShortToast(R.string.please_enter_the_city)
            return
        }

        profile.province = requireView().findViewById<EditText>(R.id.address_province).getTextString().trim()
        if (profile.province.isEmpty()) {
            AppUiHelper.showShortToast(R.string.please_enter_the_state)
            return
        }
        // The country is read back from the TextView, so it stays empty until a CountryHolder
        // event has set it.
        profile.addressCountry = requireView().findViewById<TextView>(R.id.address_country).getTextString().trim()
        if (profile.addressCountry.isEmpty()) {
            AppUiHelper.showShortToast(R.string.please_choose_country)
            return
        }
        profile.postalCode = requireView().findViewById<EditText>(R.id.address_code).getTextString().trim()
        if (profile.postalCode.isEmpty()) {
            AppUiHelper.showShortToast(R.string.please_enter_zip_code)
            return
        }

        AppUiHelper.showLoading()
        UserInfoUploadRequest(profile).send(object : MexCallBack {
            override fun onResponse(response: Response) {
                // handleResponse gets the response and whether the page is no longer active. When
                // it returns false, nothing more happens here.
                if (!AppUiHelper.handleResponse(response, !isPageActive())) {
                    return
                }
                AppUiHelper.showSuccessToast()

                val range = 1..2
                // A null verifyProgress or ID also leads to the passport step, as does an ID of 3.
                // An ID of 1 or 2 goes straight to posting the event.
                val idType = AppSession.verifyProgress?.ID
                // Only continue to the passport step when the verification type is not 1 or 2
                if (idType == null || idType !in range) {
                    FragmentNavigator.showIdPassport()
                }
                AppUiHelper.postEvent(EmptyModelF())
            }

            override fun onFailure(e: Exception) {
                // A failure only shows a retry toast, and the fields already written into profile
                // remain.
                AppUiHelper.showShortToast(R.string.try_again_later)
            }
        })
    }

    override fun onEvent(o: Any?) {
        if (o is CountryHolder) {
            requireView().findViewById<TextView>(R.id.address_country).text = o.country.name
        } else if (o is EmptyModelF) {
            loadWhenVisible()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
