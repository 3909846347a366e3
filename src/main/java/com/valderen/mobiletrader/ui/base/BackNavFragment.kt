package com.valderen.mobiletrader.ui.base

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.annotation.DrawableRes
import com.valderen.mobiletrader.R
import com.valderen.mobiletrader.common.AppUiHelper
import com.valderen.mobiletrader.common.hide
import com.valderen.mobiletrader.common.show
import com.valderen.mobiletrader.core.DataLoader
import com.valderen.mobiletrader.interfaces.InputChangeListener
import com.valderen.mobiletrader.network.model.Asset
import com.valderen.mobiletrader.network.result.MexCallBack
import com.valderen.mobiletrader.network.result.Response
import com.valderen.mobiletrader.network.result.SearchAssetResult
import com.valderen.mobiletrader.ui.fragment.AssetClickListener

/**
 * Base of the pages with a title bar: back (closes the page), the title and an optional menu icon
 * (onMenuClick), over the view createContentView returns. Pages with a search box show the shared
 * search bar under the title; its text goes to inputChangeListener, and searchAssets lists the
 * matches in the content's search_result.
 */
abstract class BackNavFragment : BaseFragment() {

    /** Told of every change of the search bar's text. */
    var inputChangeListener: InputChangeListener? = null

    /** The search bar's text as the listener last saw it (while it runs, the text before). */
    var searchText = ""

    private var titleText: String? = ""

    abstract fun createContentView(): View?

    open fun onMenuClick() {}

    override fun createView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val root = inflater.inflate(R.layout.fragment_back_nav, container, false)
        createContentView()?.let {
            root.findViewById<FrameLayout>(R.id.back_nav_content).addView(
                it, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
            )
        }
        root.findViewById<TextView>(R.id.title_left).text = titleText
        root.findViewById<View>(R.id.title_back).setOnClickListener { requestPage() }
        root.findViewById<View>(R.id.title_right).setOnClickListener { onMenuClick() }
        val input = root.findViewById<EditText>(R.id.search_input)
        // Empties the input; a page may set its own listener instead.
        root.findViewById<View>(R.id.nav_top_bar_back).setOnClickListener { input.setText("") }
        input.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                val text = s?.toString() ?: ""
                inputChangeListener?.onChange(text)
                searchText = text
            }
        })
        return root
    }

    fun setTitle(text: String?) {
        titleText = text
        view?.findViewById<TextView>(R.id.title_left)?.text = text
    }

    @JvmName("inputChangeListenerSet") fun setInputChangeListener(listener: InputChangeListener?) {
        inputChangeListener = listener
    }

    /** Shows the menu icon at the right of the title bar. */
    fun setMenuIcon(@DrawableRes icon: Int) {
        view?.findViewById<ImageView>(R.id.title_right)?.apply {
            setImageResource(icon)
            show()
        }
    }

    /** Space in dp between the title bar and the content. */
    fun setTopMargin(dp: Int) {
        val content = view?.findViewById<View>(R.id.back_nav_content) ?: return
        (content.layoutParams as ViewGroup.MarginLayoutParams).topMargin = AppUiHelper.dpToPxInt(dp)
        content.requestLayout()
    }

    /** Keeps the content clear of the navigation bar. */
    fun adjustNavMargins() {
        val content = view?.findViewById<View>(R.id.back_nav_content) ?: return
        (content.layoutParams as ViewGroup.MarginLayoutParams).bottomMargin = AppUiHelper.navBarHeight
        content.requestLayout()
    }

    fun showSearch() {
        view?.findViewById<View>(R.id.title_search)?.show()
    }

    fun setSearchHint(hint: String) {
        showSearch()
        view?.findViewById<EditText>(R.id.search_input)?.hint = hint
    }

    /**
     * Shows either the search results or the rest of what shares their parent in the content
     * (history, categories…).
     */
    open fun showSearchResults(showResult: Boolean) {
        val result = view?.findViewById<View>(R.id.search_result) ?: return
        val parent = result.parent as ViewGroup
        for (i in 0 until parent.childCount) {
            val child = parent.getChildAt(i)
            if ((child === result) == showResult) child.show() else child.hide()
        }
    }

    /**
     * Lists the assets whose name matches keyword, one row each (tagged with the asset id), and
     * shows the results.
     */
    fun searchAssets(keyword: String) {
        SearchAssetResult.getResponse(keyword, object : MexCallBack {
            override fun onResponse(response: Response) {
                if (!AppUiHelper.handleResponse(response, isDetachedFlag())) return
                if (response !is SearchAssetResult) return
                val list = view?.findViewById<LinearLayout>(R.id.search_result) ?: return
                list.removeAllViews()
                response.data?.forEach { list.addView(createResultRow(it)) }
                showSearchResults(true)
            }

            override fun onFailure(e: Exception) {}
        })
    }

    private fun createResultRow(asset: Asset): View {
        val row = View.inflate(mainActivity, R.layout.item_asset_category, null)
        row.tag = asset.id
        row.findViewById<View>(R.id.item_category_icon).hide()
        row.findViewById<TextView>(R.id.item_category_title).text = asset.name
        row.findViewById<TextView>(R.id.item_category_desc).text = asset.fname
        row.findViewById<View>(R.id.item_category_num).hide()
        val star = row.findViewById<ImageView>(R.id.item_category_more)
        star.setImageDrawable(AppUiHelper.getDrawable(R.drawable.selector_fav))
        star.isActivated = asset.iwl
        // The star toggles the watchlist and turns with it once the server agrees.
        star.setOnClickListener {
            val add = !star.isActivated
            DataLoader.toggleWatchlist(asset.id, add, object : MexCallBack {
                override fun onResponse(response: Response) {
                    if (response.code == 1) star.isActivated = add
                }

                override fun onFailure(e: Exception) {}
            })
        }
        row.setOnClickListener(AssetClickListener(asset))
        return row
    }
}
