/*
 * Click handler for one asset row: records the asset's name in search history, then opens its
 * detail screen, titled with fname when present or name otherwise.
 */
package com.valderen.mobiletrader.ui.fragment

import android.view.View
import com.valderen.mobiletrader.network.model.Asset
import com.valderen.mobiletrader.util.AppUtils
import com.valderen.mobiletrader.util.FragmentNavigator

class AssetClickListener(private val asset: Asset) : View.OnClickListener {
    override fun onClick(view: View) {
        AppUtils.addSearchHistory(asset.name)
        FragmentNavigator.showAssetDetail(asset.id, asset.fname ?: asset.name)
    }
}
