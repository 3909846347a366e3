/*
 * Lets the user choose which document to upload. The two upload buttons both open the upload
 * screen through FragmentNavigator.showIdUpload, passing 1 and 2 respectively, and the back button
 * calls requestPage. As in the other steps, an EmptyModelF event triggers loadWhenVisible.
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
import com.valderen.mobiletrader.common.setOnClick
import com.valderen.mobiletrader.event.EmptyModelF
import com.valderen.mobiletrader.ui.base.BaseFragment
import com.valderen.mobiletrader.util.FragmentNavigator

class IDPassportFragment : BaseFragment(), View.OnClickListener {

    private var titleVisible: Boolean = true

    override fun createView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_id_passport, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val backView = requireView().findViewById<ImageView>(R.id.passport_back)
        applyTopMargin(backView)

        setOnClick(requireView().findViewById<ImageView>(R.id.passport_back), this)
        setOnClick(requireView().findViewById<TextView>(R.id.passport_upload), this)
        setOnClick(requireView().findViewById<TextView>(R.id.passport_upload_id), this)
    }

    override fun isImmersive(): Boolean {
        return titleVisible
    }

    override fun onClick(v: View?) {
        // A tap on any button is ignored while isThrottled reports true for this class's simple
        // name.
        if (AppUiHelper.isThrottled(IDPassportFragment::class.java.simpleName)) {
            return
        }
        when (v) {
            requireView().findViewById<ImageView>(R.id.passport_back) -> {
                requestPage()
            }

            requireView().findViewById<TextView>(R.id.passport_upload) -> {
                // The number tells the upload screen which button was tapped; the proof page
                // passes 3 instead.
                FragmentNavigator.showIdUpload(1)
            }

            requireView().findViewById<TextView>(R.id.passport_upload_id) -> {
                FragmentNavigator.showIdUpload(2)
            }
        }
    }

    override fun onEvent(o: Any?) {
        // Other events are ignored, since this page takes no CountryHolder.
        if (o is EmptyModelF) {
            loadWhenVisible()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
