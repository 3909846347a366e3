/*
 * Lists the user's bonuses, counts down the time left on those in states 0 and 2, and lets a bonus
 * be claimed from its row. onResume loads the list through refreshList, which rebuilds items,
 * hands them to the adapter and starts ticker a second later. onPause removes the pending tick.
 * Each tick lowers leftTime by 1000 on every counting item with time left, and reloads the list
 * when any has run out. A claim sends the id stored in the button's tag, then reloads the list and
 * shows ClaimDialog.
 */
package com.valderen.mobiletrader.ui.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.valderen.mobiletrader.R
import com.valderen.mobiletrader.adapter.AdapterItem
import com.valderen.mobiletrader.adapter.BonusAdapter
import com.valderen.mobiletrader.common.AppUiHelper
import com.valderen.mobiletrader.common.hide
import com.valderen.mobiletrader.common.loadImage as setDrawableRes
import com.valderen.mobiletrader.common.setOnClick
import com.valderen.mobiletrader.common.show
import com.valderen.mobiletrader.interfaces.OnItemClickListener
import com.valderen.mobiletrader.network.model.Bonus
import com.valderen.mobiletrader.network.result.BonusClaimResult
import com.valderen.mobiletrader.network.result.BonusListResult
import com.valderen.mobiletrader.network.result.MexCallBack
import com.valderen.mobiletrader.network.result.Response
import com.valderen.mobiletrader.ui.base.BaseFragment
import com.valderen.mobiletrader.ui.widget.ClaimDialog
import com.valderen.mobiletrader.ui.widget.MexRecyclerView
import com.valderen.mobiletrader.util.FragmentNavigator

class BonusFragment : BaseFragment(), View.OnClickListener, OnItemClickListener {
    /**
     * These are the rows currently shown. refreshList rebuilds this list, and ticker uses its
     * indices as adapter positions in notifyItemChanged.
     */
    private val items = ArrayList<AdapterItem<Bonus>>()
    private val adapter: BonusAdapter by lazy {
        // Given this fragment, which implements OnItemClickListener; onItemClick acts only on the
        // claim button.
        BonusAdapter(this)
    }

    // Counts down pending and running bonuses once a second; reloads the list when one runs out
    private val ticker: Runnable = object : Runnable {
        override fun run() {
            // Cleared at the start of each pass and set again only by an item still counting, so
            // the loop ends when none is left. Example: two state-2 items with leftTime 1500 and 0
            // lower the first to 500 and reload the list for the second.
            running = false
            var expired = false

            for (i in items.indices) {
                val content = items[i].item
                if (content != null && (content.state == 0 || content.state == 2)) {
                    // An item at zero or below triggers refreshList. This happens once per pass,
                    // however many items ran out.
                    if (content.leftTime > 0) {
                        running = true
                        content.leftTime -= 1000
                        // Only the changed row is redrawn, not the whole list.
                        adapter.notifyItemChanged(i)
                    } else {
                        expired = true
                    }
                }
            }

            if (expired) {
                refreshList()
            }

            // There is no reschedule when nothing counted down, for example when every bonus is in
            // another state. refreshList starts ticker again after a successful load.
            if (running) {
                AppUiHelper.runDelayed(this, 1000)
            }
        }
    }

    /**
     * True while the last pass found a counting item with time left.
     */
    private var running: Boolean = false

    override fun createView(
        inflater: LayoutInflater,
        viewGroup: ViewGroup?,
        bundle: Bundle?
    ): View {
        return inflater.inflate(R.layout.fragment_my_bonus, viewGroup, false)
    }

    override fun onClick(v: View?) {
        // Both click paths check AppUiHelper.isThrottled with the same key, the class's simple
        // name, and drop the tap when it returns true.
        if (AppUiHelper.isThrottled(BonusFragment::class.java.simpleName)) return

        when {
            // Views are matched by identity against fresh lookups by id; a view that is not listed
            // falls through and does nothing.
            v == requireView().findViewById<ImageView>(R.id.bonus_back) -> {
                requestPage()
            }

            v == requireView().findViewById<LinearLayout>(R.id.bonus_more) -> {
                FragmentNavigator.showBonusRules()
            }

            v == requireView().findViewById<ImageView>(R.id.bonus_history) -> {
                FragmentNavigator.showBonusHistory()
            }
        }
    }

    override fun onItemClick(view: View, position: Int) {
        if (AppUiHelper.isThrottled(BonusFragment::class.java.simpleName)) return

        if (view.id == R.id.item_bonus_claim) {
            // The claim button's tag is turned into the id string for the claim request.
            claimBonus(view.tag.toString())
        }
    }

    override fun onPause() {
        super.onPause()
        // Stops the countdown while paused; onResume reloads the list and restarts it.
        AppUiHelper.removeCallback(ticker)
    }

    override fun onResume() {
        super.onResume()
        // Reloading on every resume takes leftTime and states from a fresh response instead of
        // carrying on the local countdown.
        refreshList()
    }

    private fun refreshList() {
        AppUiHelper.showLoadingDialog()
        BonusListResult.getResponse(object : MexCallBack {
            override fun onResponse(response: Response) {
                if (!AppUiHelper.handleResponse(response, isViewDestroyed())) return
                if (response !is BonusListResult) return
                val result: BonusListResult = response

                // Null and empty both show the empty text. The adapter is cleared only when rows
                // were shown, and ticker is not started.
                if (result.data.isNullOrEmpty()) {
                    if (items.isNotEmpty()) {
                        adapter.clearItems()
                        adapter.notifyDataSetChanged()
                    }

                    view?.findViewById<TextView>(R.id.empty_text)?.show()
                    return
                }

                // A non-empty result replaces all rows, and ticker starts one second after the new
                // list is shown.
                items.clear()
                view?.findViewById<TextView>(R.id.empty_text)?.hide()
                result.data?.forEach {
                    val bonusItem: AdapterItem<Bonus> = BonusAdapter.BonusItem()
                    bonusItem.item = it
                    items.add(bonusItem)
                }

                adapter.setItems(items)
                adapter.notifyDataSetChanged()
                AppUiHelper.runDelayed(ticker, 1000)
            }

            override fun onFailure(e: Exception) {
                // On failure the current rows stay, and the empty text appears only when there are
                // none.
                if (items.isEmpty()) {
                    view?.findViewById<TextView>(R.id.empty_text)?.show()
                }
            }

        })
    }

    private fun claimBonus(id: String) {
        AppUiHelper.showLoadingDialog()
        BonusClaimResult.getResponse(id,
            object : MexCallBack {
                override fun onResponse(response: Response) {
                    if (!AppUiHelper.handleResponse(response, isViewDestroyed())) return
                    if (response !is BonusClaimResult) return

                    // After a successful claim the list is reloaded, the loading dialog is closed
                    // and the claim dialog is shown. A failure only shows a try-again toast.
                    refreshList()
                    AppUiHelper.dismissLoadingDialog()
                    ClaimDialog().show()
                }

                override fun onFailure(e: Exception) {
                    AppUiHelper.showShortToast(R.string.try_again_later)
                }

            })
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val topLayout = requireView().findViewById<FrameLayout>(R.id.bonus_top)
        applyTopMargin(topLayout)

        setRecyclerView(requireView().findViewById<View>(R.id.bonus_list) as MexRecyclerView)
        getRecyclerView()?.adapter = adapter

        // All three header views route to onClick, which tells them apart by identity.
        requireView().findViewById<ImageView>(R.id.bonus_back).setOnClick(this)
        requireView().findViewById<LinearLayout>(R.id.bonus_more).setOnClick(this)
        requireView().findViewById<ImageView>(R.id.bonus_history).setOnClick(this)

        // The more-link image is loaded from R.drawable.bonus_more through loadImage, imported
        // here as setDrawableRes.
        requireView().findViewById<ImageView>(R.id.bonus_more_gif)
            .setDrawableRes(R.drawable.bonus_more)
    }
}
