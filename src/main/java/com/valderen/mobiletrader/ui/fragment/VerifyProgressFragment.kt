/*
 * Shows the four identity-verification steps (phone, profile, passport and address) and opens the
 * screen for a step when its row is tapped. Progress is fetched on every resume and on each
 * VerifyStatusChangedEvent, but only while this fragment is the current one. A failed or rejected
 * fetch leaves the page through requestPage. updateProgress stores the result in AppSession and
 * styles the rows in order, stopping at the first step that is still open. All view access goes
 * through findCachedView, whose cache is emptied when the view is destroyed.
 */
package com.valderen.mobiletrader.ui.fragment

import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.valderen.mobiletrader.R
import com.valderen.mobiletrader.ViewIds
import com.valderen.mobiletrader.core.AppSession
import com.valderen.mobiletrader.common.AppUiHelper
import com.valderen.mobiletrader.common.clearDrawables
import com.valderen.mobiletrader.common.setOnClick
import com.valderen.mobiletrader.common.setRightDrawable
import com.valderen.mobiletrader.event.VerifyStatusChangedEvent
import com.valderen.mobiletrader.network.result.MexCallBack
import com.valderen.mobiletrader.network.result.Response
import com.valderen.mobiletrader.network.result.VerifyProgressResult
import com.valderen.mobiletrader.ui.base.BaseFragment
import com.valderen.mobiletrader.util.FragmentNavigator
import java.util.LinkedHashMap

class VerifyProgressFragment : BaseFragment(), View.OnClickListener {
    /**
     * Maps ids to views found in the current view hierarchy; only successful lookups are stored.
     */
    val viewCache: MutableMap<Int, View> = LinkedHashMap()

    override fun isImmersive() = true

    override fun createView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_verify_progress, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        applyTopMargin(findCachedView(ViewIds.progressBack) as ImageView)

        setOnClick(findCachedView(ViewIds.progressBack) as ImageView, this)
        setOnClick(findCachedView(ViewIds.progressPhone) as TextView, this)
        setOnClick(findCachedView(ViewIds.progressProfile) as TextView, this)
        setOnClick(findCachedView(ViewIds.progressPassport) as TextView, this)
        setOnClick(findCachedView(ViewIds.progressAddress) as TextView, this)
    }

    override fun onClick(v: View) {
        // When isFastClick reports a repeat for the key built from this class's simple name, the
        // tap is ignored.
        if (AppUiHelper.isFastClick(VerifyProgressFragment::class.java.simpleName)) {
            return
        }

        // Each branch compares the clicked view with the cached view for that id, so if a lookup
        // returns null no branch matches and the tap does nothing.
        when (v) {
            findCachedView(ViewIds.progressBack) -> {
                requestPage()
            }

            findCachedView(ViewIds.progressPhone) -> {
                FragmentNavigator.instance.showVerifyPhone()
            }

            findCachedView(ViewIds.progressProfile) -> {
                FragmentNavigator.instance.showIdCountry()
            }

            findCachedView(ViewIds.progressPassport) -> {
                FragmentNavigator.instance.showIdPassport()
            }

            findCachedView(ViewIds.progressAddress) -> {
                FragmentNavigator.instance.showIdProof()
            }
        }
    }

    override fun onEvent(event: Any?) {
        // getVerifyProgress still ignores the event unless this fragment is on top.
        if (event is VerifyStatusChangedEvent) {
            getVerifyProgress()
        }
    }

    override fun onResume() {
        super.onResume()
        // Refetching on each resume picks up status events that were skipped while another
        // fragment was current.
        getVerifyProgress()
    }

    private fun getVerifyProgress() {
        // Without this check, a status event received while another fragment is showing would
        // start a request and a loading dialog behind that fragment.
        if (AppUiHelper.getCurrentFragment() != this) {
            return
        }

        AppUiHelper.showLoadingDialog(false)
        VerifyProgressResult.getResponse(object : MexCallBack {
            override fun onFailure(e: Exception) {
                requestPage()
            }

            override fun onResponse(response: Response) {
                // Progress is applied only when handleResponse accepts the response, it is a
                // VerifyProgressResult, and it carries data; every other case falls through to
                // requestPage.
                if ((AppUiHelper.handleResponse(response, isViewDestroyed())
                            && response is VerifyProgressResult
                            && response.data != null)
                ) {
                    response.data?.apply {
                        updateProgress(this)
                    }
                    return
                }
                requestPage()
            }
        })
    }

    // Status 1 shows the verifying mark and 2 marks a step as done; a step left at 0 or 3 stays open and stops the chain
    private fun updateProgress(progress: VerifyProgressResult.VerifyProgress) {
        // The phone row also serves as a check that the view still exists; if it is gone, the data
        // is dropped without being stored in AppSession.
        if (findCachedView(ViewIds.progressPhone) != null) {
            AppSession.instance.verifyProgress = progress
        } else {
            return
        }

        // Only phone states 0 and 2 change the phone row; any other value leaves that row as laid
        // out and lets the chain go on to the profile step.
        if (progress.phone == 0
            || progress.phone == 2
        ) {
            (findCachedView(ViewIds.progressPhone) as TextView).setTextColor(AppUiHelper.getAccentColor())

            if (progress.phone == 0) {
                (findCachedView(ViewIds.progressPhone) as TextView).isEnabled = true
                // An open phone step ends the pass, so the later rows keep their layout state.
                return
            } else {
                (findCachedView(ViewIds.phoneDoneIcon) as ImageView).isSelected = true
                (findCachedView(ViewIds.progressPhone) as TextView).clearDrawables()
            }
        }

        (findCachedView(ViewIds.progressProfile) as TextView).setTextColor(AppUiHelper.getAccentColor())

        // Profile, passport and address follow one pattern: 0 or 3 enables the row with an arrow
        // and returns, while any other value disables it and, for 1 or 2, changes the right
        // drawable.
        if (progress.profile == 0
            || progress.profile == 3
        ) {
            (findCachedView(ViewIds.progressProfile) as TextView).isEnabled = true
            (findCachedView(ViewIds.progressProfile) as TextView).setRightDrawable(R.drawable.icon_anchor_right)
            return
        } else {
            val drawable: Drawable? = AppUiHelper.getDrawable(R.drawable.verifying)
            if (drawable != null) {
                drawable.setBounds(0, 0, drawable.intrinsicWidth, drawable.intrinsicHeight)
            }

            (findCachedView(ViewIds.progressProfile) as TextView).isEnabled = false
            if (progress.profile == 1) {
                (findCachedView(ViewIds.progressProfile) as TextView).setRightDrawable(R.drawable.verifying)
            } else if (progress.profile == 2) {
                (findCachedView(ViewIds.profileDoneIcon) as ImageView).isSelected = true
                (findCachedView(ViewIds.progressProfile) as TextView).clearDrawables()
            }
        }

        (findCachedView(ViewIds.progressPassport) as TextView).setTextColor(AppUiHelper.getAccentColor())

        // Example: phone 2, profile 1, ID 0 and address 2 mark phone done, show profile as
        // verifying, then enable passport and return here, so the address row stays untouched.
        if (progress.ID == 0
            || progress.ID == 3
        ) {
            (findCachedView(ViewIds.progressPassport) as TextView).isEnabled = true
            (findCachedView(ViewIds.progressPassport) as TextView).setRightDrawable(R.drawable.icon_anchor_right)
            return
        } else {
            (findCachedView(ViewIds.progressPassport) as TextView).isEnabled = false
            if (progress.ID == 1) {
                (findCachedView(ViewIds.progressPassport) as TextView).setRightDrawable(R.drawable.verifying)
            } else if (progress.ID == 2) {
                (findCachedView(ViewIds.passportDoneIcon) as ImageView).isSelected = true
                (findCachedView(ViewIds.progressPassport) as TextView).clearDrawables()
            }
        }

        (findCachedView(ViewIds.progressAddress) as TextView).setTextColor(AppUiHelper.getAccentColor())

        if (progress.address == 0
            || progress.address == 3
        ) {
            (findCachedView(ViewIds.progressAddress) as TextView).isEnabled = true
            (findCachedView(ViewIds.progressAddress) as TextView).setRightDrawable(R.drawable.icon_anchor_right)
        } else {
            (findCachedView(ViewIds.progressAddress) as TextView).isEnabled = false
            if (progress.address == 1) {
                (findCachedView(ViewIds.progressAddress) as TextView).setRightDrawable(R.drawable.verifying)
            } else if (progress.address == 2) {
                (findCachedView(ViewIds.addressDoneIcon) as ImageView).isSelected = true
                (findCachedView(ViewIds.progressAddress) as TextView).clearDrawables()
            }
        }
    }

    override fun clearFindViewCache() {
        viewCache.clear()
    }

    /**
     * Checks the cache first and falls back to findViewById on the current root view; returns null
     * when there is no view or the id is absent, and such misses are retried on the next call.
     */
    override fun findCachedView(id: Int): View? {
        val cache = viewCache
        var view = cache[id]
        if (view == null) {
            view = getView()?.findViewById<View>(id)
            if (view != null) {
                cache[id] = view
            }
        }
        return view
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Clearing after the base teardown makes a recreated view get searched again instead of
        // reusing views from the old hierarchy.
        clearFindViewCache()
    }
}
