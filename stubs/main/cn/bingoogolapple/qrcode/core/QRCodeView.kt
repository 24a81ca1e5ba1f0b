// Stand-in for the camera QR scanner view of the BGAQRCode library (cn.bingoogolapple.qrcode),
// which needs a camera: there is none here, so a scan runs on a picture given to decodeQRCode.
package cn.bingoogolapple.qrcode.core

import android.content.Context
import android.graphics.Bitmap
import android.util.AttributeSet
import android.widget.FrameLayout

abstract class QRCodeView(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs) {
    private var delegate: Delegate? = null

    fun setDelegate(delegate: Delegate?) {
        this.delegate = delegate
    }

    /** No camera here: the picture given to decodeQRCode is what is scanned. */
    fun startCamera() {
    }

    fun startSpotAndShowRect() {
    }

    fun stopCamera() {
    }

    fun onDestroy() {
        delegate = null
    }

    /**
     * Scans the picture; a QR code found is reported to the delegate.
     */
    fun decodeQRCode(bitmap: Bitmap) {
        val result = processBitmapData(bitmap) ?: return
        delegate?.onScanQRCodeSuccess(result)
    }

    protected abstract fun processBitmapData(bitmap: Bitmap): String?

    interface Delegate {
        fun onScanQRCodeSuccess(result: String?)
    }
}
