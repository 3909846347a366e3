package com.valderen.mobiletrader.ui.fragment

import android.view.View
import com.valderen.mobiletrader.R
import com.valderen.mobiletrader.common.AppUiHelper
import com.valderen.mobiletrader.network.model.Asset
import com.valderen.mobiletrader.network.model.AssetClass
import com.valderen.mobiletrader.network.model.News
import com.valderen.mobiletrader.network.result.InstrumentResult
import com.valderen.mobiletrader.util.FragmentNavigator
import com.github.fujianlian.klinechart.KLineChartAdapter

class AssetDetailFragment {
    class AssetClassClickListener(val assetClass: AssetClass) : View.OnClickListener {

        override fun onClick(v: View?) {
            FragmentNavigator.showAssetLabel(AppUiHelper.localizeCategory(assetClass.name), assetClass.assetCount, assetClass.id)
        }
    }

    class AssetClickListener(val asset: Asset) : View.OnClickListener {

        override fun onClick(v: View?) {
            // When fname is null, the plain name is shown instead.
            FragmentNavigator.showAssetDetail(asset.id, asset.fname ?: asset.name)
        }
    }

    class NewsClickListener(val news: News) : View.OnClickListener {

        override fun onClick(v: View?) {
            FragmentNavigator.showWebView(news.link, AppUiHelper.getText(R.string.news))
        }
    }

    class TradingTimeComparator : Comparator<InstrumentResult.TradingTime> {

        override fun compare(o1: InstrumentResult.TradingTime, o2: InstrumentResult.TradingTime): Int {
            // Sorts by start, ascending. compareValues puts a null start before any non-null one.
            return compareValues(o1.start, o2.start)
        }
    }

    class UnfoldIconProvider {
        companion object {
            /**
             * This is a function, not a cached drawable: each call fetches the drawable again.
             */
            val instance = { AppUiHelper.getDrawable(R.drawable.icon_unfold) }
        }
    }

    class FoldIconProvider {
        companion object {
            val instance = { AppUiHelper.getDrawable(R.drawable.icon_fold) }
        }
    }

    class ChartAdapterFactory {
        companion object {
            /**
             * Each call builds a new adapter, so callers never share chart state.
             */
            val instance = { KLineChartAdapter() }
        }
    }
}
