/*
 * Binds one staking product row, with its icon, name and up to four duration tabs. The holder is
 * the click listener for both the tabs and the whole row. A tab tap selects that tab and shows the
 * APY stored in its tag. A tap elsewhere on the row opens the stake order screen with the
 * product's items. bindData must store the entity before the row branch of onClick can use it, and
 * the first tab is selected by a simulated click while binding.
 */
package com.valderen.mobiletrader.viewholder

import android.graphics.Color
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.valderen.mobiletrader.R
import com.valderen.mobiletrader.adapter.BaseHolder
import com.valderen.mobiletrader.common.AppUiHelper
import com.valderen.mobiletrader.common.hide
import com.valderen.mobiletrader.common.show
import com.valderen.mobiletrader.common.loadImage
import com.valderen.mobiletrader.common.normalizePercent
import com.valderen.mobiletrader.common.setOnClick
import com.valderen.mobiletrader.network.result.StakeResult
import com.valderen.mobiletrader.util.FragmentNavigator

/**
 * View holder for a stake product with its duration options.
 */
class StakeHolder(itemView: View) : BaseHolder<StakeResult.StakeResults>(itemView), View.OnClickListener {
    private lateinit var picView: ImageView
    private lateinit var nameView: TextView
    private lateinit var apyView: TextView
    private lateinit var bodyView: View

    private lateinit var dur1View: TextView
    private lateinit var dur2View: TextView
    private lateinit var dur3View: TextView
    private lateinit var dur4View: TextView
    /**
     * Built on first access, so it is only valid after initViews has set the four views. List
     * index n maps to entity.items[n].
     */
    private val durationViews: List<TextView> by lazy {
        listOf(
            dur1View, dur2View, dur3View, dur4View
        )
    }
    /**
     * Set only when bindData gets past its empty check. The row-click branch of onClick reads it.
     */
    private lateinit var stakeResults: StakeResult.StakeResults;

    override fun initViews() {
        picView = findViewById(R.id.item_stake_pic)
        nameView = findViewById(R.id.item_stake_name)
        apyView = findViewById(R.id.item_stake_apy)
        bodyView = findViewById(R.id.item_stake_body)
        dur1View = findViewById(R.id.item_stake_dur_1)
        dur2View = findViewById(R.id.item_stake_dur_2)
        dur3View = findViewById(R.id.item_stake_dur_3)
        dur4View = findViewById(R.id.item_stake_dur_4)
    }

    override fun bindData(entity: StakeResult.StakeResults, position: Int) {
        // Null or empty items return before any view or stakeResults is changed.
        val stakes = entity.items ?: return
        if (stakes.isEmpty()) {
            return
        }
        stakeResults = entity;
        // Only status 0 changes the text colors and backgrounds here. Other statuses leave the
        // views as they are.
        if (entity.status == 0) {
            nameView.setTextColor(Color.WHITE)
            nameView.background = AppUiHelper.getDrawable(R.drawable.icon_stake_b)
            bodyView.background = AppUiHelper.getDrawable(R.drawable.shape_corner_round_black2)
            apyView.setTextColor(Color.parseColor("#323D49"))
        }

        picView.loadImage(entity.icon)
        nameView.text = entity.name
        // With size 2, tabs 0 and 1 are shown and tabs 2 and 3 are hidden. Items after the fourth
        // never get a tab.
        val size = entity.items?.size ?: 0

        // Bind each duration option; hide the unused ones
        for (index in durationViews.indices) {
            val view = durationViews[index]
            if (index in 0 until size) {
                show(view)
                // Show the duration and keep its APY in the tag
                val stake = entity.items?.getOrNull(index)
                if (stake != null) {
                    view.text = stake.duration
                    // The tag keeps the normalized APY string, which onClick copies into apyView
                    // when the tab is selected.
                    view.tag = normalizePercent(stake.estApy)
                }
                // This must come before performClick below, or that click would find no listener.
                setOnClick(view, this)

                // Select the first item
                if (index == 0) {
                    // Runs onClick for the first tab, which marks it selected, colors it and fills
                    // apyView.
                    view.performClick()
                }
            } else {
                hide(view)
            }
        }

        setOnClick(itemView, this)
    }

    override fun onClick(v: View?) {
        // Any view that is not a duration tab is treated as a row click and falls to the else
        // branch.
        if (v == null) return

        if (durationViews.contains(v)) {
            // Clears the previously selected tab and resets its text color, so only the tapped tab
            // stays selected.
            for (view in durationViews) {
                if (view.isSelected) {
                    view.isSelected = false
                    view.setTextColor(Color.parseColor("#80FFFFFF"))
                }
            }
            v.isSelected = true
            (v as TextView).setTextColor(AppUiHelper.getColor(R.color.golden))

            // Update the apy
            val apy = v.tag?.toString() ?: ""
            // An empty string is shown when the tab has no tag, which happens when its item was
            // null.
            apyView.text = apy
        } else {
            // Sends a new mutable list built from the items that were non-empty at bind time.
            FragmentNavigator.showStakeOrder(stakeResults.items!!.toMutableList())
        }
    }
}
