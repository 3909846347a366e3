/*
 * Second step of the identity flow, which fills names, gender and birthday into the Profile
 * received from the country step and then hands the same object to the address step. Tapping the
 * day, month or year field opens one DatePickerDialog, and its listener writes all three fields
 * together. submitProfile reads the form from top to bottom and stops with a toast at the first
 * missing required value. Nothing is sent to the network here, because the upload happens in the
 * address step.
 */
package com.valderen.mobiletrader.ui.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.RadioButton
import android.widget.TextView
import com.valderen.mobiletrader.R
import com.valderen.mobiletrader.common.AppUiHelper
import com.valderen.mobiletrader.common.getTextString
import com.valderen.mobiletrader.common.setOnClick
import com.valderen.mobiletrader.event.EmptyModelF
import com.valderen.mobiletrader.network.model.Profile
import com.valderen.mobiletrader.ui.base.BaseFragment
import com.valderen.mobiletrader.ui.widget.DatePickerDialog
import com.valderen.mobiletrader.util.FragmentNavigator

/**
 * profile is mutated in place and passed on as the same object.
 */
class IDProfileFragment (private var profile: Profile) : BaseFragment(), View.OnClickListener {

    private var titleVisible: Boolean = true

    override fun createView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_id_profile, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val backView = requireView().findViewById<ImageView>(R.id.profile_back)
        applyTopMargin(backView)

        setOnClick(requireView().findViewById<ImageView>(R.id.profile_back), this)
        setOnClick(requireView().findViewById<TextView>(R.id.profile_day), this)
        setOnClick(requireView().findViewById<TextView>(R.id.profile_month), this)
        setOnClick(requireView().findViewById<TextView>(R.id.profile_year), this)
        setOnClick(requireView().findViewById<TextView>(R.id.profile_next), this)

        requireView().findViewById<EditText>(R.id.profile_first_name).filters = AppUiHelper.getInputFilters()
        requireView().findViewById<EditText>(R.id.profile_middle_name).filters = AppUiHelper.getInputFilters()
        requireView().findViewById<EditText>(R.id.profile_last_name).filters = AppUiHelper.getInputFilters()
    }

    override fun isImmersive(): Boolean {
        return titleVisible
    }

    override fun onClick(v: View?) {
        if (AppUiHelper.isThrottled(IDProfileFragment::class.java.simpleName)) {
            return
        }
        when (v) {
            requireView().findViewById<ImageView>(R.id.profile_back) -> {
                requestPage()
            }

            // The three date fields share one branch, and each tap builds and shows a new dialog.
            requireView().findViewById<TextView>(R.id.profile_day), requireView().findViewById<TextView>(R.id.profile_year), requireView().findViewById<TextView>(R.id.profile_month) -> {
                DatePickerDialog(mainActivity).setOnDateSelectedListener { _, year, month, dayOfMonth, _ ->
                    requireView().findViewById<TextView>(R.id.profile_day).text = if (dayOfMonth < 10) "0$dayOfMonth" else "$dayOfMonth"
                    requireView().findViewById<TextView>(R.id.profile_month).text = if (month < 10) "0$month" else "$month"
                    requireView().findViewById<TextView>(R.id.profile_year).text = "$year"
                }.show()
            }

            requireView().findViewById<TextView>(R.id.profile_next) -> {
                submitProfile()
            }
        }
    }

    private fun submitProfile() {
        // Each value is written before it is checked, so a failed check leaves the earlier fields
        // set on profile.
        profile.firstName = requireView().findViewById<EditText>(R.id.profile_first_name).getTextString().trim()
        if (profile.firstName.isEmpty()) {
            AppUiHelper.showShortToast(R.string.input_first_name)
            return
        }
        // The middle name is optional and may be stored as an empty string.
        profile.middleName = requireView().findViewById<EditText>(R.id.profile_middle_name).getTextString().trim()
        profile.lastName = requireView().findViewById<EditText>(R.id.profile_last_name).getTextString().trim()
        if (profile.lastName.isEmpty()) {
            AppUiHelper.showShortToast(R.string.input_last_name)
            return
        }

        // The first checked button wins, in the order male, female, other. With none checked,
        // gender is empty and the step stops.
        profile.gender = if (requireView().findViewById<RadioButton>(R.id.profile_gender_male).isChecked) {
            "male"
        } else if (requireView().findViewById<RadioButton>(R.id.profile_gender_female).isChecked) {
            "female"
        } else if (requireView().findViewById<RadioButton>(R.id.profile_gender_other).isChecked) {
            "other"
        } else {
            ""
        }
        if (profile.gender.isEmpty()) {
            AppUiHelper.showShortToast(R.string.choose_gender)
            return
        }

        // 生日选择
        profile.birthday = requireView().findViewById<TextView>(R.id.profile_year).getTextString()
        // Only the year is checked, because the date listener sets the month and day along with
        // it.
        if (profile.birthday.isEmpty()) {
            AppUiHelper.showShortToast(R.string.choose_birthday)
            return
        }
        // This builds year-month-day; for example, year 1990, month 3 and day 7 become
        // "1990-03-07".
        profile.birthday += "-${requireView().findViewById<TextView>(R.id.profile_month).getTextString()}-${requireView().findViewById<TextView>(R.id.profile_day).getTextString()}"


        // The address step receives this same object with nationality, names, gender and birthday
        // filled.
        FragmentNavigator.showIdAddress(profile)
    }

    override fun onEvent(o: Any?) {
        if (o is EmptyModelF) {
            loadWhenVisible()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
