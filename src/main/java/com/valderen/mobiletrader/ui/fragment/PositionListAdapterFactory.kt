/*
 * Singleton function object that builds a new PositionAdapter each time it is invoked.
 */
package com.valderen.mobiletrader.ui.fragment

import com.valderen.mobiletrader.adapter.PositionAdapter

internal object PositionListAdapterFactory : () -> PositionAdapter {
    override fun invoke(): PositionAdapter {
        return PositionAdapter()
    }
}
