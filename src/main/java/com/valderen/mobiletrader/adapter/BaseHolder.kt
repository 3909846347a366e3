package com.valderen.mobiletrader.adapter

import android.view.View
import androidx.annotation.IdRes
import androidx.recyclerview.widget.RecyclerView

/**
 * Binds one AdapterItem's payload to a row, with subclasses supplying view lookup and binding.
 */
abstract class BaseHolder<T>(private val rootView: View) : RecyclerView.ViewHolder(rootView) {
    init {
        // This runs during the superclass constructor, before the subclass's own properties and
        // constructor fields are set, so initViews must not read them.
        initViews()
    }

    abstract fun initViews()

    fun bind(item: AdapterItem<*>?, position: Int) {
        item ?: return
        // The cast is unchecked, so a payload of the wrong type fails where the subclass uses it,
        // not here.
        val data: T = item.item as T
        bindData(data, position)
    }

    abstract fun bindData(data: T, position: Int)

    fun <V : View> findViewById(@IdRes resId: Int): V {
        return rootView.findViewById(resId)
    }
}
