/*
 * Download callback: an Int progress, the resulting File, or the failure's Exception.
 */
package com.valderen.mobiletrader.interfaces

import java.io.File

interface OnDownloadListener {

    fun onDownloadSuccess(file: File)

    fun onDownloading(progress: Int)

    fun onDownloadFailed(e: Exception)

}
