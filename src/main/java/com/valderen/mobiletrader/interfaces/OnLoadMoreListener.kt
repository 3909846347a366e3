/*
 * Single no-argument callback, onLoadMore, with no parameters or result.
 */
package com.valderen.mobiletrader.interfaces

interface OnLoadMoreListener {

    fun onLoadMore()

}
