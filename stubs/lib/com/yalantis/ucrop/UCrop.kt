// Stand-in for UCrop of uCrop (com.yalantis:ucrop); the served 2.2.0 is built on the old support library, unusable here.
package com.yalantis.ucrop

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import androidx.fragment.app.Fragment

/** A crop of the image at a source Uri into a destination Uri, run by [UCropActivity]. */
class UCrop private constructor(private val source: Uri, private val destination: Uri) {
    private var options = Options()

    fun withOptions(options: Options): UCrop {
        this.options = options
        return this
    }

    /** Opens the crop; the fragment gets the result under [requestCode]. */
    fun start(context: Context, fragment: Fragment, requestCode: Int) {
        val intent = Intent(context, UCropActivity::class.java)
            .putExtra(EXTRA_INPUT_URI, source)
            .putExtra(EXTRA_OUTPUT_URI, destination)
            .putExtras(options.bundle)
        fragment.startActivityForResult(intent, requestCode)
    }

    class Options {
        internal val bundle = Bundle()

        fun setStatusBarColor(color: Int) {
            bundle.putInt(EXTRA_STATUS_BAR_COLOR, color)
        }
    }

    companion object {
        internal const val EXTRA_INPUT_URI = "com.yalantis.ucrop.InputUri"
        internal const val EXTRA_OUTPUT_URI = "com.yalantis.ucrop.OutputUri"
        internal const val EXTRA_STATUS_BAR_COLOR = "com.yalantis.ucrop.StatusBarColor"

        fun of(source: Uri, destination: Uri) = UCrop(source, destination)
    }
}
