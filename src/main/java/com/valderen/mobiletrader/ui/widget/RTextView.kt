package com.valderen.mobiletrader.ui.widget

import android.content.Context
import android.graphics.PorterDuff
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView

/**
 * A text view with a rounded, filled background, an icon on one side (iconDirection: 1 left,
 * 2 top, 3 right, 4 bottom) and a drawable at its end (arrows, trend marks).
 */
class RTextView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    AppCompatTextView(context, attrs) {

    private val shape = GradientDrawable()
    private var shapeUsed = false
    private var iconDirection = 3
    private var endDrawable: Drawable? = null

    /** The icon shown at iconDirection; null shows none. */
    var iconNormal: Drawable? = null
        set(value) {
            field = value
            applyDrawables()
        }

    init {
        // A drawable the layout gives (left/start, top, right/end, bottom) is the icon.
        for (i in 0..3) {
            val drawable = compoundDrawablesRelative[i] ?: compoundDrawables[i] ?: continue
            iconDirection = i + 1
            iconNormal = drawable
            break
        }
    }

    fun setIcon(icon: Drawable?) {
        iconNormal = icon
    }

    fun setIconDrawable(icon: Drawable?) = setIcon(icon)

    fun setIconDirection(direction: Int) {
        iconDirection = direction
        applyDrawables()
    }

    /** The drawable at the end of the text. */
    fun setEndDrawable(drawable: Drawable?) {
        endDrawable = drawable
        applyDrawables()
    }

    fun setDrawable(drawable: Drawable?) = setEndDrawable(drawable)

    fun setTrendIcon(drawable: Drawable?) = setEndDrawable(drawable)

    fun setNormalTextColor(color: Int) = setTextColor(color)

    /** Colours the text and tints the icons with the same colour. */
    fun setTintColor(color: Int) {
        setTextColor(color)
        compoundDrawables.forEach { it?.mutate()?.setColorFilter(color, PorterDuff.Mode.SRC_IN) }
    }

    fun setSolidColor(color: Int) {
        shape.setColor(color)
        useShape()
    }

    fun setFillColor(color: Int) = setSolidColor(color)

    fun setCornerRadius(radius: Int) {
        shape.cornerRadius = radius.toFloat()
        useShape()
    }

    private fun useShape() {
        if (!shapeUsed) {
            shapeUsed = true
            background = shape
        } else {
            invalidate()
        }
    }

    private fun applyDrawables() {
        val icon = iconNormal?.apply { setBounds(0, 0, intrinsicWidth, intrinsicHeight) }
        val end = endDrawable?.apply { setBounds(0, 0, intrinsicWidth, intrinsicHeight) }
        setCompoundDrawables(
            if (iconDirection == 1) icon else null,
            if (iconDirection == 2) icon else null,
            end ?: if (iconDirection == 3) icon else null,
            if (iconDirection == 4) icon else null
        )
    }
}
