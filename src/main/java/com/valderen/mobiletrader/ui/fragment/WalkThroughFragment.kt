/*
 * Hosts the walk-through. It builds four WalkSubFragment pages for positions 0 to 3 and serves
 * them through a state pager adapter on the child fragment manager. A circle indicator, whose dot
 * count follows the page list, is bound to the pager. The skip button calls requestPage unless
 * AppUiHelper.shouldSkip blocks the click. A WalkThroughExitEvent, posted by the last page's
 * buttons, calls loadWhenVisible.
 */
package com.valderen.mobiletrader.ui.fragment

import android.graphics.Color
import android.os.Bundle
import android.os.Parcelable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.FragmentStatePagerAdapter
import com.valderen.mobiletrader.R
import com.valderen.mobiletrader.ViewIds
import com.valderen.mobiletrader.common.AppUiHelper
import com.valderen.mobiletrader.common.dpToPx
import com.valderen.mobiletrader.common.setOnClick
import com.valderen.mobiletrader.event.WalkThroughExitEvent
import com.valderen.mobiletrader.ui.base.BaseFragment
import com.valderen.mobiletrader.ui.widget.MexViewPager
import com.valderen.mobiletrader.ui.widget.RTextView
import com.valderen.mobiletrader.ui.widget.ScaleCircleNavigator
import net.lucode.hackware.magicindicator.MagicIndicator
import net.lucode.hackware.magicindicator.ViewPagerHelper

/**
 * Walk Through 引导页
 */
class WalkThroughFragment : BaseFragment(), View.OnClickListener {
    /**
     * Filled by initPages. The adapter reads it on every getItem and getCount call, so it must
     * hold the pages before the adapter is set on the pager.
     */
    private val pages: ArrayList<WalkSubFragment> = ArrayList()
    /**
     * The adapter is built on first use on this fragment's child fragment manager. With
     * BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT, only the page on screen reaches the resumed state.
     */
    private val pagerAdapter: FragmentStatePagerAdapter by lazy {
        object : FragmentStatePagerAdapter(
            childFragmentManager,
            FragmentStatePagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT
        ) {
            override fun getItem(position: Int): WalkSubFragment {
                // Hands back the pre-built instance for the slot instead of creating a new one, so
                // page i is always WalkSubFragment(i) from the list.
                return pages[position]
            }

            override fun getCount(): Int {
                return pages.size
            }

            /**
             * restoreState ignores its input and saveState returns null, so the adapter keeps no
             * saved page state. Pages come only from the list that initPages rebuilds.
             */
            override fun restoreState(state: Parcelable?, loader: ClassLoader?) {
            }

            override fun saveState(): Parcelable? {
                return null
            }
        }
    }

    override fun createView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_walk_through, container, false)
    }

    private var swipeEnabled: Boolean = true

    /**
     * Returns swipeEnabled, which starts true and is never changed in this class.
     */
    override fun isTranslucentNav(): Boolean {
        return swipeEnabled
    }

    override fun onClick(v: View?) {
        val clName = javaClass.simpleName
        if (AppUiHelper.shouldSkip(clName)) {
            return
        }
        if (v == requireView().findViewById<RTextView>(ViewIds.walk_skip)) {
            requestPage()
        }
    }

    override fun onEvent(event: Any?) {
        if (event is WalkThroughExitEvent) {
            loadWhenVisible()
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val btnNextStep = requireView().findViewById<RTextView>(ViewIds.walk_skip)
        applyTopMargin(btnNextStep)
        setOnClick(btnNextStep, this)
        initPages()
    }

    /**
     * 初始化子Page
     */
    private fun initPages() {
        // Cleared first so that each new view creation rebuilds exactly four pages instead of
        // appending to the earlier ones.
        pages.clear()
        var i = 0
        while (i < 4) {
            pages.add(WalkSubFragment(i))
            i++
        }
        val circleNavigator = ScaleCircleNavigator(getMainActivity())
        circleNavigator.setNormalCircleColor(Color.parseColor("#66FFFFFF"))
        circleNavigator.setSelectedCircleColor(AppUiHelper.getColor(R.color.white))
        circleNavigator.setMaxRadius(dpToPx(5))
        circleNavigator.setMinRadius(dpToPx(4))
        // The dot count comes from the page list, so the indicator and the pager stay the same
        // length (4).
        circleNavigator.setCircleCount(pages.size)
        circleNavigator.setCircleSpacing(dpToPx(14))

        val magicIndicator: MagicIndicator = requireView().findViewById(ViewIds.walk_indicator)
        magicIndicator.setNavigator(circleNavigator)
        val pager: MexViewPager = requireView().findViewById(ViewIds.walk_pager)
        ViewPagerHelper.bind(magicIndicator, pager)
        pager.setAdapter(pagerAdapter)
        // The lazy adapter belongs to the fragment instance and outlives a view recreation. This
        // call tells the pager the refilled list may differ, so it re-reads getCount.
        pagerAdapter.notifyDataSetChanged()
    }
}
