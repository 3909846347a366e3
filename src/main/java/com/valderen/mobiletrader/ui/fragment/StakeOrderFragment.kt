/*
 * Lets the user pick one of up to four staking durations from the given offers, enter an amount
 * and confirm a stake, with estimated earnings shown as they type. onViewCreated takes the token
 * pair and tokens from the first offer, then bindViews wires the four duration tabs and selects
 * one through performClick, which routes into onClick and sets currentStake. After that, every
 * edit of the amount field re-runs showStakeDetails, refreshConfirmButton and checkAmount. A
 * confirm click passes through throttling, checkAmount and the agreement toggle before submitStake
 * sends the request and then reloads the balance and the user's stake list.
 */
package com.valderen.mobiletrader.ui.fragment

import android.annotation.SuppressLint
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.text.method.LinkMovementMethod
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import com.valderen.mobiletrader.R
import com.valderen.mobiletrader.adapter.AdapterItem
import com.valderen.mobiletrader.adapter.StakeAdapter
import com.valderen.mobiletrader.common.AppUiHelper
import com.valderen.mobiletrader.common.clearEditText
import com.valderen.mobiletrader.common.formatFloat
import com.valderen.mobiletrader.common.formatStripped
import com.valderen.mobiletrader.common.getTextFloat
import com.valderen.mobiletrader.common.getTextString
import com.valderen.mobiletrader.common.hide
import com.valderen.mobiletrader.common.loadImageUrl
import com.valderen.mobiletrader.common.normalizePercent
import com.valderen.mobiletrader.common.parseFloat
import com.valderen.mobiletrader.common.setOnClick
import com.valderen.mobiletrader.core.DataLoader
import com.valderen.mobiletrader.network.model.Stake
import com.valderen.mobiletrader.network.model.Staking
import com.valderen.mobiletrader.network.result.MexCallBack
import com.valderen.mobiletrader.network.result.Response
import com.valderen.mobiletrader.network.result.StakeMineResult
import com.valderen.mobiletrader.request.ConfirmStakeRequest
import com.valderen.mobiletrader.ui.base.BackNavFragment
import com.valderen.mobiletrader.ui.widget.FlowItemView
import com.valderen.mobiletrader.ui.widget.MexRecyclerView
import com.valderen.mobiletrader.util.AppUtils
import com.valderen.mobiletrader.util.FragmentNavigator
import com.github.fujianlian.klinechart.utils.DateUtil
import com.valderen.mobiletrader.interfaces.OnUrlSpanClickListener

/**
 * 质押详情-确认购买
 */
class StakeOrderFragment(val stakes: List<Stake>) : BackNavFragment(), View.OnClickListener {

    /**
     * Free balance of sourceToken, written only by updateAvailableBalance and left at 0 when no
     * balance entry exists; the amount checks and the "all" button read it.
     */
    private var availableBalance: Float = 0.toFloat()
    private val adapterLazy = lazy { StakeAdapter() }
    /**
     * Tab i stands for stakes[i], and onClick relies on this order. The lookup uses requireView,
     * so the list must first be touched while the view exists.
     */
    private val tabViewsLazy = lazy {
        listOf(
            requireView().findViewById<TextView>(R.id.stake_duration1),
            requireView().findViewById<TextView>(R.id.stake_duration2),
            requireView().findViewById<TextView>(R.id.stake_duration3),
            requireView().findViewById<TextView>(R.id.stake_duration4)
        )
    }
    private val stakeAdapter by adapterLazy
    private val tabViews by tabViewsLazy

    /**
     * These three stay empty until onViewCreated copies them from the first stake, so every offer
     * is shown under that one pair.
     */
    private var tokenPair = ""
    private var sourceToken = ""
    private var targetToken = ""
    /**
     * Assigned in bindViews or by a tab click; showStakeDetails, refreshConfirmButton and
     * checkAmount all read it and throw if it is still unset.
     */
    private lateinit var currentStake: Stake

    /**
     * Checks run in order: zero amount, balance below the minimum, then the closed range [minAmt,
     * availableBalance]. For example, with minAmt 10 and balance 50, an amount of 60 or 5 gets the
     * range toast "10…50" and returns false. The text watcher calls this on every edit, so toasts
     * can appear while typing.
     */
    private fun checkAmount(): Boolean {
        val amountView = requireView().findViewById<EditText>(R.id.stake_amount)
        if (amountView.getTextFloat() == 0f) {
            AppUiHelper.showShortToast(R.string.input_amount)
            return false
        } else if (availableBalance < currentStake.minAmt) {
            AppUiHelper.showToast(AppUiHelper.getText(R.string.insufficient_funds))
            return false
        } else if (currentStake.minAmt <= amountView.getTextFloat() && amountView.getTextFloat() <= availableBalance) {
            return true
        } else {
            val range = String.format(
                AppUiHelper.getText(R.string.amount_range),
                currentStake.minAmt.formatStripped(5), availableBalance.formatStripped(5)
            )
            AppUiHelper.showToast(range)
        }
        return false
    }

    private fun submitStake() {
        // The amount goes out as the raw field text, with the duration string and tokenPair as the
        // instrument id.
        AppUiHelper.showLoadingDialog(false)
        val amountView = requireView().findViewById<EditText>(R.id.stake_amount)
        val amount = amountView.getTextString()
        val duration = currentStake.duration
        val instId = tokenPair
        val request = ConfirmStakeRequest(amount, duration, instId)
        request.send(object : MexCallBack {
            override fun onResponse(response: Response) {
                // A false result from handleResponse ends the success path here, so nothing is
                // cleared or reloaded.
                if (!AppUiHelper.handleResponse(response, baseActivity)) {
                    return
                }
                // Balances are reloaded after a successful stake, then the available amount is shown
                // again, and the stake list is refetched.
                DataLoader.onAccountSelected(AppUiHelper.getSpotAccountType(), object : MexCallBack {
                    override fun onResponse(response: Response) {
                        // The balance callback can arrive after the view is gone; the isDestroyed
                        // check keeps requireView from being reached then.
                        if (!isDestroyed()) updateAvailableBalance()
                    }

                    override fun onFailure(e: Exception) = Unit
                })
                // 清除输入
                val amountView2 = requireView().findViewById<EditText>(R.id.stake_amount)
                // Clearing the field fires the amount watcher, which redraws details and disables
                // the confirm button because the amount is now zero.
                amountView2.clearEditText()
                loadStakes()
                AppUiHelper.showSuccessToast()
            }

            override fun onFailure(e: Exception) {
                AppUiHelper.showShortToast(R.string.try_again_later)
            }
        })
    }

    @SuppressLint("SetTextI18n")
    private fun updateAvailableBalance() {
        // A missing balance entry or missing free value both give 0, and the label then shows zero
        // available.
        val info = AppUiHelper.findSecondaryBalance(sourceToken)
        availableBalance = info?.free?.let {
            it.parseFloat()
        } ?: 0f
        requireView().findViewById<TextView>(R.id.stake_available).text = AppUiHelper.getText(R.string.available) +
                " " + availableBalance.formatFloat(6, false) +
                " " +
                sourceToken
    }

    /**
     * 更新确认按钮状态
     */
    private fun refreshConfirmButton() {
        val confirmButton = requireView().findViewById<TextView>(R.id.stake_confirm)
        val amountView = requireView().findViewById<EditText>(R.id.stake_amount)
        // Only the amount and the offer status decide this; the agreement toggle is checked on
        // submit instead.
        confirmButton.isEnabled = amountView.getTextFloat() > 0 && currentStake.status == 1
    }

    private fun showStakeDetails(stake: Stake) {
        // Bind the views with the details of the stake
        val amountView = requireView().findViewById<EditText>(R.id.stake_amount)
        amountView.hint = AppUiHelper.getText(R.string.min) + " " + stake.minAmt.formatStripped(5)

        val apyView = requireView().findViewById<FlowItemView>(R.id.stake_apy)
        apyView.setRightTextDefault(stake.estApy.normalizePercent())

        // Earnings per unit staked, in target tokens: source price × APY percent × duration days /
        // (target price × 365 × 100). Example: prices 2 and 1, APY "10", duration "30" give 600 /
        // 36500 ≈ 0.01644. A zero target price makes this infinite and the view shows "--".
        val earnings =
            stake.sourceTokenPrice * stake.estApy.parseFloat() * stake.duration.parseFloat() /
                    (stake.targetTokenPrice * 365 * 100)
        val income = requireView().findViewById<FlowItemView>(R.id.stake_pod)
        income.setRightTextDefault(
            if (earnings.isInfinite() || earnings.isNaN()) "--" else
                "${earnings.formatFloat(8)} $targetToken"
        )

        // Scales the per-unit figure by the typed amount; with the example above, 100 units give
        // about 1.644. Zero, negative, infinite or NaN results show "--".
        val tokenCount = earnings * amountView.getTextFloat()
        val count = requireView().findViewById<FlowItemView>(R.id.stake_earnings)
        count.setRightTextDefault(
            if (tokenCount.isInfinite() || tokenCount.isNaN() || tokenCount <= 0) "--" else
                "${tokenCount.formatFloat(8)} $targetToken"
        )

        val startDate = requireView().findViewById<FlowItemView>(R.id.stake_date)
        startDate.setRightTextDefault(DateUtil.standardTimeFormat.format(stake.stakeTs))

        val settleDate = requireView().findViewById<FlowItemView>(R.id.stake_value_date)
        settleDate.setRightTextDefault(DateUtil.standardTimeFormat.format(stake.valueTs))

        val calcPeriod = requireView().findViewById<FlowItemView>(R.id.stake_period)
        // The unit is plural only when interestPeriod is above 1.
        calcPeriod.setRightTextDefault(
            stake.interestPeriod.toString() + " " +
                    if (stake.interestPeriod > 1)
                        AppUiHelper.getText(R.string.unit_days)
                    else AppUiHelper.getText(R.string.unit_day)
        )

        val payDate = requireView().findViewById<FlowItemView>(R.id.stake_end_date)
        payDate.setRightTextDefault(DateUtil.standardTimeFormat.format(stake.endTs))

        val cancelDate = requireView().findViewById<FlowItemView>(R.id.stake_redemption_date)
        cancelDate.setRightTextDefault(
            String.format(
                AppUiHelper.getText(R.string.before_date),
                DateUtil.ymdFormat.format(stake.redemptionTs)
            )
        )

        val confirmButton = requireView().findViewById<TextView>(R.id.stake_confirm)
        // Offers whose status is not 1 get the sold-out label, while refreshConfirmButton keeps
        // the button disabled for them.
        confirmButton.text =
            AppUiHelper.getText(if (stake.status == 1) R.string.confirm else R.string.sold_out)
    }

    private fun loadStakes() {
        // pageNumber comes from the base fragment. Only a StakeMineResult with non-null data
        // replaces the adapter items, and each Staking is wrapped in a StakingItem.
        StakeMineResult.getResponse(pageNumber,
            tokenPair, object : MexCallBack {
                override fun onResponse(response: Response) {
                    if (!AppUiHelper.handleResponse(response, baseActivity)) return
                    (response as? StakeMineResult ?: return).data?.let { items ->
                        val result = ArrayList<AdapterItem<Staking>>()
                        for (item in items) {
                            val adapterItem = StakeAdapter.StakingItem()
                            adapterItem.item = item
                            result.add(adapterItem)
                        }
                        stakeAdapter.setItems(result)
                        stakeAdapter.notifyDataSetChanged()
                    }
                }

                override fun onFailure(e: Exception) {
                    // Any request failure goes to the base fragment's onLoadError; the adapter
                    // keeps its current items.
                    onLoadError()
                }
            })
    }

    override fun createContentView(): View =
        View.inflate(mainActivity, R.layout.fragment_stake_order, null)

    override fun onClick(v: View?) {
        val view = v ?: return
        if (view in tabViews) {
            // A second click on the selected tab does nothing, so the details are not recomputed.
            if (view.isSelected) {
                return
            }
            tabViews.firstOrNull { it.isSelected }?.isSelected = false
            view.isSelected = true
            // The tag holds the offer's availability from bindViews. A sold-out tab can still be
            // selected; it only shows a toast.
            if (!(view.tag as Boolean)) {
                AppUiHelper.showShortToast(R.string.sold_out)
            }
            // Only tabs with an index below stakes.size get a click listener, so this index always
            // has a matching stake.
            currentStake = stakes[tabViews.indexOf(view)]
            val amountView = requireView().findViewById<EditText>(R.id.stake_amount)
            if (amountView.getTextString().isNotEmpty()) {
                // Setting the same text again fires the watcher, so details, the button state and
                // the amount check all refresh for the new offer. With an empty field, only the
                // details are redrawn.
                amountView.setText(amountView.getTextString())
            } else {
                showStakeDetails(currentStake)
            }
        } else if (view == requireView().findViewById<TextView>(R.id.stake_all)) {
            val amountView = requireView().findViewById<EditText>(R.id.stake_amount)
            // Fills the field with the whole available balance and moves the cursor to the end;
            // the watcher then validates it.
            amountView.setText(availableBalance.formatStripped(6, false))
            amountView.setSelection(amountView.length())
        } else if (view == requireView().findViewById<TextView>(R.id.stake_agreement)) {
            // The agreement text works as a checkbox through its selected state.
            view.isSelected = !view.isSelected
            refreshConfirmButton()
        } else if (view == requireView().findViewById<TextView>(R.id.stake_confirm)) {
            // Order of the confirm checks: throttle keyed by the class name, amount check,
            // agreement, then submit.
            if (AppUiHelper.isThrottled(javaClass.simpleName)) {
                return
            }
            if (!checkAmount()) {
                return
            }
            val agreementTerms = requireView().findViewById<TextView>(R.id.stake_agreement)
            if (!agreementTerms.isSelected) {
                AppUiHelper.showShortToast(R.string.staking_terms)
                return
            }
            submitStake()
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // With no offers, the fragment asks for the page again and returns before binding, so
        // currentStake stays unset and no listeners are attached.
        if (stakes.isEmpty()) {
            AppUiHelper.showShortToast(R.string.try_again_later)
            requestPage()
            return
        }
        setTitle(AppUiHelper.getText(R.string.staking))
        stakes.firstOrNull()?.let {
            tokenPair = it.tokenPair
            sourceToken = it.sourceToken
            targetToken = it.targetToken
        }
        bindViews()
        loadStakes()
    }

    private fun bindViews() {
        val recyclerView = requireView().findViewById<MexRecyclerView>(R.id.stake_rv)
        recyclerView.adapter = stakeAdapter
        val tokenIconItem = requireView().findViewById<ImageView>(R.id.stake_icon)
        tokenIconItem.loadImageUrl(stakes.firstOrNull()?.icon)
        val stakeToken = requireView().findViewById<TextView>(R.id.stake_pair)
        stakeToken.text = tokenPair

        // Tabs beyond the number of offers are hidden, so fewer than four offers leave trailing
        // tabs invisible.
        for (i in tabViews.indices) {
            val tabView = tabViews[i]
            if (i < stakes.size) {
                tabView.text = stakes[i].duration
                tabView.tag = stakes[i].status == 1
                tabView.setOnClick(this)
            } else {
                tabView.hide()
            }
        }

        // Automatically select the first available tab
        val firstAvailable = tabViews.firstOrNull { it.visibility == View.VISIBLE && it.tag as Boolean }
        // When no offer is available, the first one is shown without selecting any tab; its
        // sold-out status keeps confirm disabled.
        if (firstAvailable == null) {
            currentStake = stakes[0]
            showStakeDetails(currentStake)
        } else {
            // The click goes through onClick's tab branch, which sets currentStake before the
            // watcher below is added.
            firstAvailable.performClick()
        }

        val agreement =
            AppUiHelper.getText(R.string.stake_agreement)

        val agreementTerms = requireView().findViewById<TextView>(R.id.stake_agreement)
        agreementTerms.movementMethod = LinkMovementMethod.getInstance()
        // The listener ignores the clicked URL and always opens the fixed terms page in a web
        // view.
        agreementTerms.text =
            AppUtils.linkifyHtml(agreement, TermsSpanClickListener())

        val maxButton = requireView().findViewById<TextView>(R.id.stake_all)
        maxButton.setOnClick(this)
        agreementTerms.setOnClick(this)
        val confirmButton = requireView().findViewById<TextView>(R.id.stake_confirm)
        confirmButton.setOnClick(this)
        val mineToken = requireView().findViewById<TextView>(R.id.stake_coin)
        mineToken.text = sourceToken
        // The label is filled once here; afterwards only the reload after a successful stake
        // refreshes it.
        updateAvailableBalance()

        // Observe changes for amount input
        val amountWatcher = requireView().findViewById<EditText>(R.id.stake_amount)
        // Added last, after currentStake has been set, so the first callback always finds a stake.
        amountWatcher.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) = Unit

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) = Unit

            override fun afterTextChanged(s: Editable?) {
                showStakeDetails(currentStake)
                refreshConfirmButton()
                checkAmount()
            }
        })
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    class TermsSpanClickListener : OnUrlSpanClickListener {
        override fun onSpanClick(view: View, url: String) {
            FragmentNavigator.showWebView(
                "https://broker.example/en/Staking-General-Terms-and-Conditions.html",
                AppUiHelper.getText(R.string.terms)
            )
        }
    }

    /**
     * All events are ignored.
     */
    override fun onEvent(e: Any?) {
    }

}
