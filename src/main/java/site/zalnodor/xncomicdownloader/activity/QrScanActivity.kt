/*
 * Screen that shows a QR camera view; each non-blank scan result is posted on the default EventBus
 * as an AddNewParseEvent, and the screen then finishes.
 */
package site.zalnodor.xncomicdownloader.activity

import android.os.Bundle
import androidx.appcompat.widget.Toolbar
import org.greenrobot.eventbus.EventBus
import qrcamera.QrCameraView
import site.zalnodor.xncomicdownloader.R
import site.zalnodor.xncomicdownloader.event.AddNewParseEvent

/**
 * 扫描二维码
 * The text scanned goes to the URL field of the parse dialog, then the page closes.
 */
class QrScanActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_qr_scan)
        configToolbar(findViewById<Toolbar>(R.id.toolbar), "扫描二维码")
    }

    override fun initView() {
        // Blank results are ignored, so the camera keeps scanning.
        findViewById<QrCameraView>(R.id.qrCameraView).onResult = { result ->
            if (result.isNotBlank()) {
                EventBus.getDefault().post(AddNewParseEvent(result, null))
                finish()
            }
        }
    }

    /**
     * Nothing to load for this screen.
     */
    override fun initData() {
    }
}
