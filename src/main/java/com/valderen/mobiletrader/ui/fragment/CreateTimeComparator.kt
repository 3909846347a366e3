package com.valderen.mobiletrader.ui.fragment

import com.valderen.mobiletrader.network.model.Position

// Orders positions by creation time, newest first
class CreateTimeComparator<T> : Comparator<T> {

    override fun compare(o1: T?, o2: T?): Int {
        // The arguments are swapped, so the order is descending; a non-Position element throws
        // ClassCastException.
        return compareValues((o2 as Position).createTime, (o1 as Position).createTime)
    }

}
