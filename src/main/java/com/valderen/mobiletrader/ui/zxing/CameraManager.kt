package com.valderen.mobiletrader.ui.zxing

import android.content.Context
import android.content.pm.PackageManager
import android.hardware.Camera
import android.os.Handler
import android.view.SurfaceHolder
import java.io.IOException

/**
 * The back camera for scanning: opens it onto the preview surface, runs the preview and hands
 * single preview frames (NV21) to the decoder. The config only shapes the viewfinder.
 */
@Suppress("DEPRECATION", "UNUSED_PARAMETER")
class CameraManager(private val context: Context, config: ZxingConfig) {
    private var camera: Camera? = null
    private var previewing = false

    val isOpen: Boolean
        get() = camera != null

    /** Opens the camera onto holder, in portrait; fails when the device has no usable camera. */
    @Synchronized
    fun openDriver(holder: SurfaceHolder) {
        if (camera != null) return
        if (!context.packageManager.hasSystemFeature(PackageManager.FEATURE_CAMERA_ANY)) throw IOException("No camera")
        val opened = Camera.open() ?: throw IOException("No back camera")
        try {
            opened.setPreviewDisplay(holder)
            opened.setDisplayOrientation(90)
            val parameters = opened.parameters
            if (parameters.supportedFocusModes?.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE) == true) {
                parameters.focusMode = Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE
                opened.parameters = parameters
            }
        } catch (e: Exception) {
            opened.release()
            throw e
        }
        camera = opened
    }

    @Synchronized
    fun startPreview() {
        val current = camera ?: return
        if (previewing) return
        current.startPreview()
        previewing = true
    }

    @Synchronized
    fun stopPreview() {
        val current = camera ?: return
        if (!previewing) return
        current.setOneShotPreviewCallback(null)
        current.stopPreview()
        previewing = false
    }

    @Synchronized
    fun close() {
        stopPreview()
        camera?.release()
        camera = null
    }

    /**
     * Sends the next preview frame to handler as message what: arg1 width, arg2 height, obj the
     * frame's bytes.
     */
    @Synchronized
    fun requestPreviewFrame(handler: Handler, what: Int) {
        val current = camera ?: return
        if (!previewing) return
        current.setOneShotPreviewCallback { data, cam ->
            val size = cam.parameters.previewSize
            if (data != null) handler.obtainMessage(what, size.width, size.height, data).sendToTarget()
        }
    }
}
