// Stand-in for the QR scanner's camera view (a device library): there is no camera here, so a scan
// runs on a picture given to scanPicture, decoded with ZXing core.
package qrcamera

import android.content.Context
import android.graphics.Bitmap
import android.util.AttributeSet
import android.widget.FrameLayout
import com.google.zxing.BinaryBitmap
import com.google.zxing.RGBLuminanceSource
import com.google.zxing.ReaderException
import com.google.zxing.common.HybridBinarizer
import com.google.zxing.qrcode.QRCodeReader

class QrCameraView(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs) {
    /** Called with the text of each QR code found. */
    var onResult: ((String) -> Unit)? = null

    fun scanPicture(bitmap: Bitmap) {
        val pixels = IntArray(bitmap.width * bitmap.height)
        bitmap.getPixels(pixels, 0, bitmap.width, 0, 0, bitmap.width, bitmap.height)
        val source = RGBLuminanceSource(bitmap.width, bitmap.height, pixels)
        val text = try {
            QRCodeReader().decode(BinaryBitmap(HybridBinarizer(source))).text
        } catch (e: ReaderException) {
            return
        }
        onResult?.invoke(text)
    }
}
