/*
 * Extension and top-level helpers for parsing and formatting numbers, showing and hiding views,
 * reading text and loading images with Glide. Parsing helpers fall back to a default instead of
 * throwing. Decimal output runs through formatDecimal, which rounds the value's text as a
 * BigDecimal, either half up or truncated, and returns "--" on bad input. The dollar, symbol,
 * percent and money helpers all build on it.
 */
package com.valderen.mobiletrader.common

import android.graphics.drawable.Drawable
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.MultiTransformation
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.load.resource.gif.GifDrawable
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.Target
import com.valderen.mobiletrader.R
import com.valderen.mobiletrader.util.BorderTransformation
import com.github.fujianlian.klinechart.utils.DateUtil
import java.math.BigDecimal
import java.math.RoundingMode

fun TextView.setDrawables(left: Int, top: Int, right: Int, bottom: Int) {
    setCompoundDrawablesWithIntrinsicBounds(left, top, right, bottom)
}

fun dpToPx(dp: Int): Int {
    return AppUiHelper.dpToPxInt(dp)
}

/**
 * Unparsable text such as "12a" gives 0.0, so bad input and a real zero look alike; parseFloat,
 * parseInt and parseLong below follow the same rule.
 */
fun String.parseDouble(): Double = toDoubleOrNull() ?: 0.0

fun String.parseFloat(): Float = toFloatOrNull() ?: 0f

fun String.parseInt(defaultValue: Int = 0): Int = toIntOrNull() ?: defaultValue

fun String.parseLong(): Long = toLongOrNull() ?: 0L

fun formatLongTime(time: Long): String = DateUtil.longTimeFormat.format(time)

/**
 * Text that isn't a whole number becomes 0 and is formatted as that time instead of failing.
 */
fun String.formatLongTimeString(): String = parseLong().let(::formatLongTime)

/**
 * Exactly 100 prints with no decimals and exactly 0 always prints "0.00%" whatever the scale;
 * otherwise 12.345f at scale 2 gives "12.35%".
 */
fun formatPercent(value: Float, scale: Int = 2): String = when {
    value == 100.0f -> "100%"
    value == 0f -> "0.00%"
    else -> "${formatFloat(value, scale)}%"
}

/**
 * Drops every % sign, then reformats, so "12.3%" becomes "12.30%"; text that is still not a number
 * comes back unchanged.
 */
fun String.normalizePercent(): String = replace("%", "").toFloatOrNull()?.let(::formatPercent) ?: this

fun formatWithSymbol(value: Float, scale: Int, symbol: String): String {
    return value.toString().formatWithSymbolString(scale, symbol)
}

fun String.formatWithSymbolString(scale: Int, symbol: String): String {
    // The parsed value only checks that the text is numeric; formatting works on the original
    // text.
    val value = toFloatOrNull() ?: return this
    val formatted = symbol + formatDecimal(scale)
    // Put the minus sign in front of the symbol
    return formatted.replace("$symbol-", "-$symbol")
}

fun formatShortTime(time: Long): String = DateUtil.shortTimeFormat.format(time)

fun formatDollar(value: Float, roundUp: Boolean = true): String {
    return value.toString().formatDollarString(roundUp)
}

/**
 * Example: "-3.456" formats to "$-3.46", then the minus moves to give "-$3.46"; with roundUp
 * false, "1.239" gives "$1.23".
 */
fun String.formatDollarString(roundUp: Boolean = true): String {
    val value = toFloatOrNull() ?: return this
    val formatted = "$" + formatDecimal(2, roundUp)
    // Put the minus sign in front of the dollar sign
    return formatted.replace("$-", "-$")
}

fun TextView.getTextString(): String = text.toString()

fun View.show() {
    visibility = View.VISIBLE
}

fun EditText.clearEditText() {
    setText("")
}

fun TextView.clearTextView() {
    setText("")
}

fun TextView.clearDrawables() {
    setCompoundDrawables(null, null, null, null)
}

fun String.startsWithIgnoreCase(str: String): Boolean = startsWith(str, ignoreCase = true)

fun formatDouble(value: Double, scale: Int): String = value.toString().formatDecimal(scale)

/**
 * The Float goes through toString first, so 0.1f rounds from "0.1" and not from its exact binary
 * value.
 */
fun formatFloat(value: Float, scale: Int = 2, roundUp: Boolean = true): String {
    return value.toString().formatDecimal(scale, roundUp)
}

/**
 * Rounding works on the decimal text, so "2.345" at scale 2 gives "2.35" half up or "2.34"
 * truncated; exponent text such as "1.0E-5" gives "0.00", and anything BigDecimal rejects gives
 * "--".
 */
fun String.formatDecimal(scale: Int = 2, roundUp: Boolean = true): String {
    return try {
        BigDecimal(this).setScale(scale, roundingMode(roundUp)).toPlainString()
    } catch (e: Exception) {
        "--"
    }
}

fun TextView.setRightDrawable(drawableRes: Int) {
    setDrawables(0, 0, drawableRes, 0)
}

fun String.endsWithIgnoreCase(str: String): Boolean = endsWith(str, ignoreCase = true)

/**
 * HALF_UP turns 2.345 into 2.35; DOWN cuts toward zero, so -2.349 becomes -2.34.
 */
private fun roundingMode(roundUp: Boolean): RoundingMode {
    return if (roundUp) RoundingMode.HALF_UP else RoundingMode.DOWN
}

fun View.hide() {
    visibility = View.GONE
}

fun View.makeInvisible() {
    visibility = View.INVISIBLE
}

/**
 * Only the exact text "1" matches, not " 1" or "01".
 */
fun String.isOne(): Boolean = this == "1"

/**
 * Loads a drawable resource and caches only the decoded result on disk; for a GIF, the default
 * listener sets the loop count to repeatCount, where -1 is Glide's loop-forever value.
 */
fun ImageView.loadImage(
    resourceId: Int,
    repeatCount: Int = -1,
    requestListener: RequestListener<Drawable>? = null,
) {
    val options = RequestOptions().diskCacheStrategy(DiskCacheStrategy.RESOURCE)
    // A listener passed in by the caller replaces this default, so repeatCount then has no effect.
    val listener = requestListener ?: object : RequestListener<Drawable> {
        override fun onResourceReady(
            resource: Drawable,
            model: Any,
            target: Target<Drawable>,
            dataSource: DataSource,
            isFirstResource: Boolean,
        ): Boolean {
            (resource as? GifDrawable)?.setLoopCount(repeatCount)
            // Returning false lets Glide go on to put the drawable into the view.
            return false
        }

        override fun onLoadFailed(
            e: GlideException?,
            model: Any?,
            target: Target<Drawable>,
            isFirstResource: Boolean,
        ): Boolean = false
    }
    Glide.with(this)
        .load(resourceId)
        .listener(listener)
        .apply(options)
        .into(this)
}

fun ImageView.loadImageUrl(
    url: String?,
    centerCrop: Boolean = false,
    rounded: Boolean = false,
    borderColor: Int = 0,
    placeholder: Int = R.drawable.icon_holder,
) {
    // A null url returns at once and leaves the view's current image in place.
    url ?: return
    val options = RequestOptions()
    if (centerCrop) {
        options.centerCrop()
    }
    when {
        // A positive borderColor wins over rounded. transform replaces the center crop set above,
        // so CenterCrop is added back here only when centerCrop is true.
        borderColor > 0 -> {
            val border = BorderTransformation(1, AppUiHelper.getColor(borderColor))
            options.transform(if (centerCrop) MultiTransformation(CenterCrop(), border) else border)
        }
        // Rounded images are always center-cropped, whatever centerCrop says, with 8 dp corners
        // converted to pixels.
        rounded -> {
            val radius = AppUiHelper.dpToPxInt(8)
            options.transform(
                MultiTransformation(CenterCrop(), RoundedCorners(radius)),
            )
        }
    }
    Glide.with(AppUiHelper.getApp())
        .load(url)
        .placeholder(placeholder)
        .apply(options)
        .into(this)
}

/**
 * Subtracts the decimal texts, so "0.3" minus "0.1" is exactly 0.2 before it turns back into a
 * Float.
 */
fun subtractFloats(a: Float, b: Float): Float {
    return BigDecimal(a.toString()).subtract(BigDecimal(b.toString())).toFloat()
}

fun TextView.getTextFloat(): Float = getTextString().parseFloat()

fun View.setOnClick(l: View.OnClickListener) {
    setOnClickListener(l)
}

fun formatStripped(value: Float, scale: Int = 2, roundUp: Boolean = true): String {
    return value.toString().stripTrailingZeros(scale, roundUp)
}

/**
 * Unlike formatDecimal, bad text gives an empty string, not "--". "2.500" gives "2.5", and "100"
 * prints as "100" because toPlainString writes the stripped 1E+2 in plain form.
 */
fun String.stripTrailingZeros(scale: Int = 2, roundUp: Boolean = true): String {
    return toBigDecimalOrNull()
        ?.setScale(scale, roundingMode(roundUp))
        ?.stripTrailingZeros()
        ?.toPlainString()
        .orEmpty()
}

fun String.equalsWord(word: String): Boolean = equals(word, ignoreCase = true)

fun String.containsWord(word: String): Boolean = contains(word, ignoreCase = true)

// The other call forms (argument or receiver) in which many callers use the helpers above and
// those of AppUiHelper.
@JvmName("hideOf") fun hide(view: View) = view.hide()
@JvmName("showOf") fun show(view: View) = view.show()
@JvmName("setOnClickOf") fun setOnClick(view: View, l: View.OnClickListener) = view.setOnClick(l)
@JvmName("getTextStringOf") fun getTextString(tv: TextView) = tv.getTextString()
@JvmName("getTextFloatOf") fun getTextFloat(tv: TextView) = tv.getTextFloat()
@JvmName("clearEditTextOf") fun clearEditText(et: EditText) = et.clearEditText()
@JvmName("parseFloatOf") fun parseFloat(s: String) = s.parseFloat()
@JvmName("isOneOf") fun isOne(s: String) = s.isOne()
@JvmName("normalizePercentOf") fun normalizePercent(s: String) = s.normalizePercent()
@JvmName("stripTrailingZerosOf") fun stripTrailingZeros(s: String, scale: Int = 2, roundUp: Boolean = true) = s.stripTrailingZeros(scale, roundUp)
@JvmName("formatDollarStringOf") fun formatDollarString(s: String, roundUp: Boolean = true) = s.formatDollarString(roundUp)
@JvmName("loadImageOf") fun loadImage(view: ImageView, resourceId: Int) = view.loadImage(resourceId)
/**
 * Shares the JVM name loadImageOf with its neighbours; their parameter lists differ, so the
 * signatures stay distinct. Border colour 0 means no border.
 */
@JvmName("loadImageOf") fun ImageView.loadImage(url: String?, centerCrop: Boolean = false, rounded: Boolean = false, placeholder: Int = R.drawable.icon_holder) =
    loadImageUrl(url, centerCrop, rounded, 0, placeholder)
@JvmName("loadImageOf") fun loadImage(view: ImageView, url: String?) = view.loadImageUrl(url)
@JvmName("formatFloatOf") fun Float.formatFloat(scale: Int = 2, roundUp: Boolean = true) = formatFloat(this, scale, roundUp)
@JvmName("formatStrippedOf") fun Float.formatStripped(scale: Int = 2, roundUp: Boolean = true) = formatStripped(this, scale, roundUp)
@JvmName("formatDollarOf") fun Float.formatDollar(roundUp: Boolean = true) = formatDollar(this, roundUp)
@JvmName("formatPercentOf") fun Float.formatPercent(scale: Int = 2) = formatPercent(this, scale)
@JvmName("formatDecimalOf") fun Float.formatDecimal(scale: Int = 2, roundUp: Boolean = true) = formatFloat(this, scale, roundUp)
@JvmName("formatShortTimeOf") fun Long.formatShortTime() = formatShortTime(this)
@JvmName("formatWithSymbolOf") fun Float.formatWithSymbol(scale: Int, symbol: String) = formatWithSymbol(this, scale, symbol)
@JvmName("formatDoubleOf") fun Double.formatDouble(scale: Int) = formatDouble(this, scale)
@JvmName("dpToPxOf") fun Int.dpToPx() = AppUiHelper.dpToPxInt(this)

/**
 * Money to 2 decimals, rounded half up: "1,234.50" with grouping, "1234.50" without.
 */
fun Float.toMoneyText(grouping: Boolean = true): String {
    val plain = formatFloat(this)
    // The "--" check keeps bad input away from BigDecimal; Locale.US fixes comma grouping and a
    // dot decimal on every device.
    return if (grouping && plain != "--") "%,.2f".format(java.util.Locale.US, BigDecimal(plain)) else plain
}

/**
 * The id of the bundled drawable this text names, or 0 when there is none.
 */
fun String.getResourceId(): Int = AppUiHelper.app.resources.getIdentifier(this, "drawable", AppUiHelper.packageName)
