package site.zalnodor.xncomicdownloader.activity

import android.os.Bundle
import androidx.appcompat.widget.Toolbar
import cn.bingoogolapple.qrcode.core.QRCodeView
import cn.bingoogolapple.qrcode.zxing.ZXingView
import org.greenrobot.eventbus.EventBus
import site.zalnodor.xncomicdownloader.R
import site.zalnodor.xncomicdownloader.event.AddNewParseEvent

/**
 * 扫描二维码: the text scanned goes to the URL field of the parse dialog, then the page closes.
 */
class QrScanActivity : BaseActivity(), QRCodeView.Delegate {

    private val mZXingView: ZXingView by lazy { findViewById(R.id.zxingview) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_qr_scan)
        configToolbar(findViewById<Toolbar>(R.id.toolbar), "扫描二维码")
    }

    override fun initView() {
        mZXingView.setDelegate(this)
    }

    override fun initData() {
    }

    override fun onStart() {
        super.onStart()
        mZXingView.startCamera()
        mZXingView.startSpotAndShowRect()
    }

    override fun onStop() {
        mZXingView.stopCamera()
        super.onStop()
    }

    override fun onDestroy() {
        mZXingView.onDestroy()
        super.onDestroy()
    }

    override fun onScanQRCodeSuccess(result: String?) {
        if (result.isNullOrBlank()) {
            return
        }
        EventBus.getDefault().post(AddNewParseEvent(result, null))
        finish()
    }
}
