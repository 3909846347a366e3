/*
 * Offers a single upload action that opens the upload screen with 3, which sets it apart from the
 * passport page's 1 and 2. The back button calls requestPage, and an EmptyModelF event triggers
 * loadWhenVisible, as on the other identity pages.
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

class IDProofFragment : BaseFragment(), View.OnClickListener {

    private var titleVisible: Boolean = true

    override fun createView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_id_proof, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val backView = requireView().findViewById<ImageView>(R.id.proof_back)
        // The back button gets its top margin from applyTopMargin, as on every identity page here.
        applyTopMargin(backView)

        setOnClick(requireView().findViewById<ImageView>(R.id.proof_back), this)
        setOnClick(requireView().findViewById<TextView>(R.id.proof_upload), this)
    }

    override fun isImmersive(): Boolean {
        return titleVisible
    }

    override fun onClick(v: View?) {
        // A tap on either button is ignored while isThrottled reports true for this class's simple
        // name.
        if (AppUiHelper.isThrottled(IDProofFragment::class.java.simpleName)) {
            return
        }
        when (v) {
            requireView().findViewById<ImageView>(R.id.proof_back) -> {
                requestPage()
            }

            requireView().findViewById<TextView>(R.id.proof_upload) -> {
                // 上传
                FragmentNavigator.showIdUpload(3)
            }
        }
    }

    override fun onEvent(o: Any?) {
        // Any event other than EmptyModelF is ignored.
        if (o is EmptyModelF) {
            loadWhenVisible()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
