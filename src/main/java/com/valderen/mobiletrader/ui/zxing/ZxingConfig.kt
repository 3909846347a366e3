package com.valderen.mobiletrader.ui.zxing

import android.graphics.Color

/**
 * How the scan screen looks: the shade around the viewfinder, its frame and the moving scan line.
 */
class ZxingConfig {
    var maskColor = Color.parseColor("#99000000")
    var frameLineColor = Color.WHITE
    var scanLineColor = Color.parseColor("#F0B90B")
}
