package com.valderen.mobiletrader.util

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation
import java.security.MessageDigest

/**
 * Glide transformation that draws a border of width pixels in color along the image's edges.
 */
class BorderTransformation(private val width: Int, private val color: Int) : BitmapTransformation() {

    override fun transform(pool: BitmapPool, toTransform: Bitmap, outWidth: Int, outHeight: Int): Bitmap {
        val result = pool.get(toTransform.width, toTransform.height, toTransform.config ?: Bitmap.Config.ARGB_8888)
        val canvas = Canvas(result)
        canvas.drawBitmap(toTransform, 0f, 0f, null)
        val paint = Paint(Paint.ANTI_ALIAS_FLAG)
        paint.style = Paint.Style.STROKE
        paint.strokeWidth = width.toFloat()
        paint.color = color
        // A stroke is centred on its path, so the rectangle is inset by half the width.
        val inset = width / 2f
        canvas.drawRect(inset, inset, result.width - inset, result.height - inset, paint)
        return result
    }

    override fun updateDiskCacheKey(messageDigest: MessageDigest) {
        messageDigest.update("BorderTransformation($width,$color)".toByteArray(Charsets.UTF_8))
    }

    override fun equals(other: Any?) = other is BorderTransformation && other.width == width && other.color == color

    override fun hashCode() = 31 * width + color
}
