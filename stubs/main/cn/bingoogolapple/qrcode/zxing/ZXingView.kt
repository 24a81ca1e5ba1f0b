// Stand-in for the ZXing scanner view of the BGAQRCode library (cn.bingoogolapple.qrcode), which
// needs a camera: a picture is decoded with ZXing core instead.
package cn.bingoogolapple.qrcode.zxing

import android.content.Context
import android.graphics.Bitmap
import android.util.AttributeSet
import cn.bingoogolapple.qrcode.core.QRCodeView
import com.google.zxing.BinaryBitmap
import com.google.zxing.RGBLuminanceSource
import com.google.zxing.ReaderException
import com.google.zxing.common.HybridBinarizer
import com.google.zxing.qrcode.QRCodeReader

class ZXingView(context: Context, attrs: AttributeSet?) : QRCodeView(context, attrs) {
    override fun processBitmapData(bitmap: Bitmap): String? {
        val pixels = IntArray(bitmap.width * bitmap.height)
        bitmap.getPixels(pixels, 0, bitmap.width, 0, 0, bitmap.width, bitmap.height)
        val source = RGBLuminanceSource(bitmap.width, bitmap.height, pixels)
        return try {
            QRCodeReader().decode(BinaryBitmap(HybridBinarizer(source))).text
        } catch (e: ReaderException) {
            null
        }
    }
}
