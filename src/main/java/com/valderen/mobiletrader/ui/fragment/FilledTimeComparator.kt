package com.valderen.mobiletrader.ui.fragment

import com.valderen.mobiletrader.network.model.Position

// Orders positions by fill time, newest first
class FilledTimeComparator<T> : Comparator<T> {

    override fun compare(o1: T?, o2: T?): Int {
        // The arguments are swapped, so the order is descending; a non-Position element throws
        // ClassCastException.
        return compareValues((o2 as Position).filledTime, (o1 as Position).filledTime)
    }

}
