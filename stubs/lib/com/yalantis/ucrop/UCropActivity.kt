// Stand-in for UCropActivity of uCrop (com.yalantis:ucrop); the served 2.2.0 is built on the old support library, unusable here.
package com.yalantis.ucrop

import android.app.Activity
import android.content.ContentResolver
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import java.io.FileOutputStream
import java.io.IOException
import java.io.OutputStream

/**
 * The crop screen. This build has no crop tool: the chosen image is handed back whole, written to the destination
 * Uri (unless it is the source itself), with RESULT_OK and the destination as the output Uri; RESULT_CANCELED when
 * it can't be read or written.
 */
class UCropActivity : Activity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (intent.hasExtra(UCrop.EXTRA_STATUS_BAR_COLOR)) {
            window.statusBarColor = intent.getIntExtra(UCrop.EXTRA_STATUS_BAR_COLOR, 0)
        }
        val source = intent.getParcelableExtra<Uri>(UCrop.EXTRA_INPUT_URI)
        val destination = intent.getParcelableExtra<Uri>(UCrop.EXTRA_OUTPUT_URI)
        try {
            if (source != destination) {
                contentResolver.openInputStream(source!!)!!.use { input ->
                    output(destination!!).use { input.copyTo(it) }
                }
            }
            setResult(RESULT_OK, Intent().putExtra(UCrop.EXTRA_OUTPUT_URI, destination))
        } catch (e: IOException) {
            setResult(RESULT_CANCELED)
        }
        finish()
    }

    /** A file Uri (the callers' destination) is written as a file, anything else through the content resolver. */
    private fun output(uri: Uri): OutputStream =
        if (uri.scheme == ContentResolver.SCHEME_FILE) FileOutputStream(uri.path!!) else contentResolver.openOutputStream(uri)!!
}
