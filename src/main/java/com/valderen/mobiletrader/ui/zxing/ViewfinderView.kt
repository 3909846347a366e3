/*
 * onDraw rebuilds the square frame from the current view size on every draw. It shades the four
 * strips around the frame and strokes the frame. While the line is running and the camera is open,
 * it also draws the scan line and schedules the next redraw of only the frame area 16 ms later.
 * restart and release only flip running; the loop ends on the first draw that sees it false.
 */
package com.valderen.mobiletrader.ui.zxing

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.util.AttributeSet
import android.view.View

/**
 * Drawn over the camera preview: a square frame in the middle, the area around it shaded, and,
 * while the camera is open, a scan line moving down the frame.
 */
class ViewfinderView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    View(context, attrs) {

    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val frame = Rect()
    private var config = ZxingConfig()
    private var cameraManager: CameraManager? = null
    private var running = false
    private var lineOffset = 0

    fun setCameraManager(cameraManager: CameraManager) {
        this.cameraManager = cameraManager
    }

    fun setZxingConfig(config: ZxingConfig) {
        this.config = config
        invalidate()
    }

    /** Starts the scan line again from the top. */
    fun restart() {
        running = true
        lineOffset = 0
        invalidate()
    }

    /** Stops the scan line. */
    fun release() {
        // No invalidate here; the redraw already scheduled draws no line and schedules no further
        // redraw.
        running = false
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // The frame side is 3/5 of the shorter side; for example, 1080×1920 gives 648, with the
        // frame's top-left corner at (216, 636).
        val side = minOf(width, height) * 3 / 5
        frame.set((width - side) / 2, (height - side) / 2, (width + side) / 2, (height + side) / 2)
        paint.style = Paint.Style.FILL
        paint.color = config.maskColor
        // Top, left, right and bottom strips cover everything outside the frame without
        // overlapping it.
        canvas.drawRect(0f, 0f, width.toFloat(), frame.top.toFloat(), paint)
        canvas.drawRect(0f, frame.top.toFloat(), frame.left.toFloat(), frame.bottom.toFloat(), paint)
        canvas.drawRect(frame.right.toFloat(), frame.top.toFloat(), width.toFloat(), frame.bottom.toFloat(), paint)
        canvas.drawRect(0f, frame.bottom.toFloat(), width.toFloat(), height.toFloat(), paint)
        paint.style = Paint.Style.STROKE
        // This stroke width is also the scan line's thickness below.
        paint.strokeWidth = 2 * resources.displayMetrics.density
        paint.color = config.frameLineColor
        canvas.drawRect(frame, paint)
        // The side <= 0 check keeps the modulo below from dividing by zero in a view with no size.
        if (!running || cameraManager?.isOpen != true || side <= 0) return
        paint.style = Paint.Style.FILL
        paint.color = config.scanLineColor
        val y = frame.top + lineOffset
        canvas.drawRect(frame.left.toFloat(), y.toFloat(), frame.right.toFloat(), y + paint.strokeWidth, paint)
        // The step is side / 60 + 1, so a 648 px frame moves 11 px per draw and wraps to the top
        // via the modulo.
        lineOffset = (lineOffset + side / 60 + 1) % side
        postInvalidateDelayed(16, frame.left, frame.top, frame.right, frame.bottom)
    }
}
