/*
 * Base for the list adapters. It keeps the item list, can add a header or footer row around it,
 * and turns each position into an AdapterItem that BaseHolder.bind hands to a holder. Subclasses
 * only create holders and choose them by view type.
 */
package com.valderen.mobiletrader.adapter

import android.app.Activity
import android.view.LayoutInflater
import androidx.recyclerview.widget.RecyclerView
import com.valderen.mobiletrader.common.AppUiHelper
import com.valderen.mobiletrader.network.model.Country

/**
 * The default activity is read when the adapter is built, and its inflater is fixed from then on.
 */
abstract class BaseAdapter(activity: Activity = AppUiHelper.getMainActivity()) : RecyclerView.Adapter<BaseHolder<*>>() {


    var items: ArrayList<out AdapterItem<*>> = ArrayList()

    protected val inflater: LayoutInflater

    /** The same inflater, by the name most adapters use. */
    protected val inflate: LayoutInflater
        get() = inflater

    private var hasHeader = false
    private var hasFooter = false
    private var headerData: Any? = null
    /** Setting it adds the footer row. */
    var footerData: Any? = null
        set(value) {
            hasFooter = true
            field = value
        }
    private var cachedItemCount = 0

    init {
        inflater = LayoutInflater.from(activity)
    }

    /**
     * A header takes position 0 and shifts item indices down by one, and a footer is the last
     * position. For example, with a header, 3 items and a footer, position 4 is the footer and
     * position 2 is items[1]; an index out of range gives null.
     */
    private fun getItem(i: Int): AdapterItem<*>? {
        if (i == 0 && hasHeader) {
            val a_ = LargeSpacerItem()
            a_.item = headerData
            return a_
        }
        return if (i == itemCount - 1 && hasFooter) {
            val a_ = LargeSpacerItem()
            a_.item = footerData
            a_
        } else {
            items.getOrNull(i - if (hasHeader) 1 else 0)
        }
    }

    fun clearItems() {
        items.clear()
    }

    /**
     * It works only when row 0 has type 1000 and the items are CountryListItem with Country
     * payloads. Any other payload is caught and gives null.
     */
    fun getLetterAt(i: Int): String? {
        try {
            if (getItemViewType(0) != 1000) return null
            if (i < 0 || i >= items.size) return null
            return ((items[i] as CountryListAdapter.CountryListItem).item as Country).letter
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return null
    }

    /**
     * Returns the first index in items (not an adapter position) whose country letter matches, or
     * -1 when there is none or on a cast failure.
     */
    fun indexOfLetter(letter: String): Int {
        try {
            if (getItemViewType(0) != 1000) return -1
            for (i in items.indices) {
                val obj = (items[i] as CountryListAdapter.CountryListItem).item as Country
                if (obj.letter == letter) {
                    return i
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return -1
    }

    override fun onBindViewHolder(holder: BaseHolder<*>, position: Int) {
        holder.bind(getItem(position), position)
    }

    override fun getItemCount(): Int {
        // The count is items plus one for each of a header and a footer.
        cachedItemCount = items.size
        if (hasHeader) {
            cachedItemCount++
        }
        if (hasFooter) {
            cachedItemCount++
        }
        return cachedItemCount
    }

    /**
     * Type -2 marks a header, -3 a footer and -1 a position that has no item.
     */
    override fun getItemViewType(position: Int): Int {
        if (position == 0 && hasHeader) {
            return -2
        }

        return if (position == itemCount - 1 && hasFooter) {
            -3
        } else getItem(position)?.getViewType() ?: -1
    }

    fun setItems(datas: List<AdapterItem<*>>) {
        // The list given is copied, so later changes to the caller's list do not reach the adapter
        // until setItems is called again.
        items = ArrayList(datas)
    }

    fun setFooter(f: Any?) {
        hasFooter = true
        footerData = f
    }
}
