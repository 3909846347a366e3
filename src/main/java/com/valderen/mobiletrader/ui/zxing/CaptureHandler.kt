/*
 * Two handlers play ping-pong. requestFrame asks the camera for one preview frame, which arrives
 * on the decode thread as DECODE. The decode thread answers the main-thread handler with SUCCEEDED
 * or FAILED, and FAILED asks for the next frame, so only one frame is requested at a time. The
 * camera must already be open: otherwise startPreview and requestPreviewFrame return without
 * acting and no frame arrives. running ends the loop and lets at most one result through.
 */
package com.valderen.mobiletrader.ui.zxing

import android.os.Handler
import android.os.HandlerThread
import android.os.Looper
import android.os.Message
import com.google.zxing.BarcodeFormat
import com.google.zxing.BinaryBitmap
import com.google.zxing.DecodeHintType
import com.google.zxing.MultiFormatReader
import com.google.zxing.PlanarYUVLuminanceSource
import com.google.zxing.ReaderException
import com.google.zxing.Result
import com.google.zxing.common.HybridBinarizer
import com.valderen.mobiletrader.ui.fragment.ScanFragment

/**
 * Runs a scan: starts the preview, then decodes preview frames one at a time on a background
 * thread until one holds a QR code, which goes to the fragment.
 */
class CaptureHandler(private val fragment: ScanFragment, private val cameraManager: CameraManager) :
    Handler(Looper.getMainLooper()) {

    /**
     * The thread starts as soon as the handler is built, and only quit stops it.
     */
    private val decodeThread = HandlerThread("scan-decode").apply { start() }
    private val decodeHandler = DecodeHandler(decodeThread.looper)
    private var running = true

    init {
        // The preview must be running first, because requestPreviewFrame returns while the camera
        // is not previewing.
        cameraManager.startPreview()
        fragment.restartViewfinder()
        requestFrame()
    }

    private fun requestFrame() {
        if (running) cameraManager.requestPreviewFrame(decodeHandler, DECODE)
    }

    override fun handleMessage(msg: Message) {
        when (msg.what) {
            // A success arriving after the first result or after quit is dropped, so the fragment
            // gets at most one result.
            SUCCEEDED -> if (running) {
                running = false
                fragment.onScanResult(msg.obj as Result)
            }
            // A frame with no QR code simply leads to asking for the next one.
            FAILED -> requestFrame()
        }
    }

    /** Stops decoding and the preview. */
    fun quit() {
        running = false
        // stopPreview also clears the pending one-shot callback.
        cameraManager.stopPreview()
        // After the decode thread is stopped, removeCallbacksAndMessages drops results already
        // queued on the main thread.
        decodeThread.quit()
        removeCallbacksAndMessages(null)
    }

    private inner class DecodeHandler(looper: Looper) : Handler(looper) {
        /**
         * Only QR codes are looked for, with TRY_HARDER trading speed for more successful reads.
         */
        private val reader = MultiFormatReader().apply {
            setHints(mapOf(
                DecodeHintType.POSSIBLE_FORMATS to listOf(BarcodeFormat.QR_CODE),
                DecodeHintType.TRY_HARDER to true
            ))
        }

        override fun handleMessage(msg: Message) {
            if (msg.what != DECODE) return
            // CameraManager packs width into arg1 and height into arg2.
            val result = decode(msg.obj as ByteArray, msg.arg1, msg.arg2)
            if (result != null) {
                this@CaptureHandler.obtainMessage(SUCCEEDED, result).sendToTarget()
            } else {
                this@CaptureHandler.sendEmptyMessage(FAILED)
            }
        }

        /** The luminance plane leads an NV21 frame, which is all the decoder reads. */
        private fun decode(data: ByteArray, width: Int, height: Int): Result? {
            // The crop is the whole frame, not mirrored.
            val source = PlanarYUVLuminanceSource(data, width, height, 0, 0, width, height, false)
            return try {
                reader.decodeWithState(BinaryBitmap(HybridBinarizer(source)))
            } catch (e: ReaderException) {
                null
            } finally {
                // The reader is reset after every attempt, whether or not it found a code.
                reader.reset()
            }
        }
    }

    private companion object {
        const val DECODE = 1
        const val SUCCEEDED = 2
        const val FAILED = 3
    }
}
