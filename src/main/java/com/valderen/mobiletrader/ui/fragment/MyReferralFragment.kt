/*
 * Invitation page that shows the user's referral ID and link, a slogan built from the referral
 * rate and bonus, and a list of earnings. onViewCreated wires up the adapter and click targets,
 * fills the slogan from AppSession.user, and calls loadAll. loadAll starts two separate requests:
 * ReferralResult fills the ID and link views, and EarningResult fills the adapter. Each callback
 * checks the page and the response on its own, so a failed or empty reply from one request does
 * not stop the other. Clicking the ID or the link copies whatever text that view holds at that
 * moment.
 */
package com.valderen.mobiletrader.ui.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.valderen.mobiletrader.R
import com.valderen.mobiletrader.adapter.AdapterItem
import com.valderen.mobiletrader.adapter.ReferralAdapter
import com.valderen.mobiletrader.core.AppSession
import com.valderen.mobiletrader.common.AppUiHelper.copyToClipboard
import com.valderen.mobiletrader.common.formatStripped as formatAmount
import com.valderen.mobiletrader.common.formatPercent
import com.valderen.mobiletrader.common.AppUiHelper.getHelpUrl
import com.valderen.mobiletrader.common.getTextString
import com.valderen.mobiletrader.common.AppUiHelper.handleResponse
import com.valderen.mobiletrader.common.AppUiHelper.isThrottled as isDisabledPage
import com.valderen.mobiletrader.common.AppUiHelper.getText as localizedString
import com.valderen.mobiletrader.common.setOnClick
import com.valderen.mobiletrader.common.AppUiHelper.showLoading
import com.valderen.mobiletrader.common.AppUiHelper.showShortToast
import com.valderen.mobiletrader.network.result.EarningResult
import com.valderen.mobiletrader.network.result.MexCallBack
import com.valderen.mobiletrader.network.result.ReferralResult
import com.valderen.mobiletrader.network.result.Response
import com.valderen.mobiletrader.ui.base.BaseFragment
import com.valderen.mobiletrader.ui.widget.MexRecyclerView
import com.valderen.mobiletrader.ui.widget.RTextView
import com.valderen.mobiletrader.ui.widget.SimpleDividerDecoration
import com.valderen.mobiletrader.util.FragmentNavigator

/** 邀请好友页面 */
class MyReferralFragment : BaseFragment(), View.OnClickListener {

    private val adapterLazy by lazy { ReferralAdapter() }
    private val adapter: ReferralAdapter get() = adapterLazy

    override fun createView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.fragment_my_referral, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        applyTopMargin(requireView().findViewById<FrameLayout>(R.id.referral_top))

        requireView().findViewById<MexRecyclerView>(R.id.referralRecyclerView).adapter = adapter
        requireView().findViewById<MexRecyclerView>(R.id.referralRecyclerView).isNestedScrollingEnabled = false
        requireView().findViewById<MexRecyclerView>(R.id.referralRecyclerView).addItemDecoration(SimpleDividerDecoration())

        // All four targets share onClick, which tells them apart by comparing the clicked view
        // with a fresh lookup of each view.
        setOnClick(requireView().findViewById<RTextView>(R.id.referral_id), this)
        setOnClick(requireView().findViewById<RTextView>(R.id.referral_link), this)
        setOnClick(requireView().findViewById<ImageView>(R.id.referral_back), this)
        setOnClick(requireView().findViewById<ImageView>(R.id.referral_mark), this)

        // Non-positive values are replaced with defaults and written back to the shared
        // AppSession.user, so anything else that reads the session also sees the defaults.
        if (AppSession.user.referralRate <= 0F) AppSession.user.referralRate = 0.3F
        if (AppSession.user.referralBonus <= 0F) AppSession.user.referralBonus = 20F

        // ref_slogan takes two arguments. With the defaults, 0.3F * 100 passes 30 to formatPercent
        // with 0 digits, and 20F becomes "$" followed by the formatted 20.
        requireView().findViewById<TextView>(R.id.tvMax).text = String.format(
            localizedString(R.string.ref_slogan),
            formatPercent(AppSession.user.referralRate * 100, 0),
            "$" + formatAmount(AppSession.user.referralBonus, 0, false)
        )

        loadAll()
    }

    override fun onClick(v: View?) {
        val pageName = MyReferralFragment::class.java.simpleName
        // The throttle check is keyed by this class's simple name, and a true result drops the
        // click completely.
        if (isDisabledPage(pageName)) return
        when (v) {
            requireView().findViewById<ImageView>(R.id.referral_back) -> {
                requestPage()
            }

            requireView().findViewById<RTextView>(R.id.referral_id) -> {
                // Copies the text currently displayed, which is whatever the view holds until
                // loadReferral has set it.
                copyToClipboard(getTextString(requireView().findViewById<RTextView>(R.id.referral_id)))
            }

            requireView().findViewById<RTextView>(R.id.referral_link) -> {
                copyToClipboard(getTextString(requireView().findViewById<RTextView>(R.id.referral_link)))
            }

            requireView().findViewById<ImageView>(R.id.referral_mark) -> {
                FragmentNavigator.showWebView(
                    "${getHelpUrl()}/sections/360008910392-Referral",
                    localizedString(R.string.help)
                )
            }
        }
    }

    private fun loadAll() {
        // A single loading call covers both requests. loadReferral and loadEarnings each register
        // their own callback, and neither uses the other's result.
        showLoading()
        loadReferral()
        loadEarnings()
    }

    private fun loadReferral() {
        ReferralResult.getResponse(object : MexCallBack {
            override fun onResponse(response: Response) {
                if (!handleResponse(response, !isPageVisible)) return
                if (response !is ReferralResult) return
                // A missing data block leaves the ID and link views unchanged.
                if (response.data == null) return

                requireView().findViewById<RTextView>(R.id.referral_id).text = response.data?.id
                requireView().findViewById<RTextView>(R.id.referral_link).text = response.data?.link
            }

            override fun onFailure(e: Exception) {
                // A failure only shows a short toast and leaves the content already on screen.
                showShortToast(R.string.network_error)
            }
        })
    }

    private fun loadEarnings() {
        EarningResult.getResponse(object : MexCallBack {
            override fun onResponse(response: Response) {
                if (!handleResponse(response, !isPageVisible)) return
                if (response !is EarningResult) return

                val items = ArrayList<AdapterItem<EarningResult.EarningDetail>>()
                // Null entries are skipped. A null list produces an empty item list, which still
                // replaces the adapter's current rows and so clears them.
                response.data?.forEach {
                    if (it == null) return@forEach
                    val item: AdapterItem<EarningResult.EarningDetail> = ReferralAdapter.ReferralItem()
                    item.item = it
                    items.add(item)
                }
                adapter.setItems(items)
                adapter.notifyDataSetChanged()
            }

            override fun onFailure(e: Exception) {
                // Like the referral request, a failure here only shows a toast and keeps whatever
                // rows the adapter already holds.
                showShortToast(R.string.network_error)
            }
        })
    }
}
