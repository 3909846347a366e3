/*
 * Pairs a view with a list of path strings, both read-only.
 */
package com.valderen.mobiletrader.event

import android.view.View

class AnchorPaths(
    val anchor: View,
    val paths: List<String>,
)
