/*
 * Binds a bottom dialog where the user enters a comic URL and picks a mode, then starts parsing
 * through ComicUtil when they confirm. A VIP check decides whether the parse runs: VIP users may
 * use any mode, and other users only mode 2. The parse is submitted to an IO pool thread. A result
 * of type 1 goes back through listAction, and any other type starts a download by posting a
 * DownloadEvent.
 */
package site.zalnodor.xncomicdownloader.fragment

import android.view.View
import android.widget.Button
import android.widget.RadioButton
import android.widget.RadioGroup
import androidx.fragment.app.FragmentActivity
import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.ThreadUtils
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.android.material.textfield.TextInputLayout
import com.kongzue.dialogx.dialogs.BottomDialog
import com.kongzue.dialogx.dialogs.PopTip
import com.kongzue.dialogx.dialogs.WaitDialog
import com.kongzue.dialogx.interfaces.OnBindView
import org.greenrobot.eventbus.EventBus
import site.zalnodor.xncomicdownloader.R
import site.zalnodor.xncomicdownloader.activity.QrScanActivity
import site.zalnodor.xncomicdownloader.event.DownloadEvent
import site.zalnodor.xncomicdownloader.strategy.ComicInfo
import site.zalnodor.xncomicdownloader.utils.ComicUtil
import site.zalnodor.xncontrols.utils.UserUtils

class MyDialogView(val activity: FragmentActivity?, val listAction: (List<ComicInfo>) -> Unit) : OnBindView<BottomDialog>(R.layout.dialog_view) {
    private var ilUrl: TextInputLayout? = null

    override fun onBind(dialog: BottomDialog?, v: View) {
        ilUrl = v.findViewById(R.id.il_url)
        val btnConfirm = v.findViewById<Button>(R.id.btnConfirm)
        val rgMode = v.findViewById<RadioGroup>(R.id.rgMode)
        val btnQrScan = v.findViewById<Button>(R.id.btnQrScan)
        val btnCancel = v.findViewById<FloatingActionButton>(R.id.btnClose)

        btnQrScan.setOnClickListener {
            ActivityUtils.startActivity(QrScanActivity::class.java)
        }

        btnConfirm.setOnClickListener {
            val url = "${ilUrl?.editText?.text}"
            // The mode comes from the checked button's tag, so each radio button in the layout
            // needs a tag that parses as an integer.
            val mode = rgMode.findViewById<RadioButton>(rgMode.checkedRadioButtonId).tag.toString().toInt()

            val action: () -> Unit = {
                WaitDialog.show("获取漫画数据中...")
                ComicUtil.startParseComicUrl(url, mode, {
                    WaitDialog.dismiss()
                    PopTip.show(it).showShort()
                }) { type, listData ->
                    WaitDialog.dismiss()
                    // Type 1 hands the whole list to the caller, while any other type is
                    // downloaded at once and announced by its first entry's name.
                    if (type == 1) {
                        listAction(listData)
                    } else {
                        PopTip.show("已开始下载 ${listData.first().getComicName()}")
                        EventBus.getDefault().post(DownloadEvent(listData))
                    }
                }
            }
            UserUtils.checkVip {
                ThreadUtils.getIoPool().submit {
                    if (it) {
                        action()
                    } else {
                        // Non-VIP users may only run mode 2, and every other mode only shows the
                        // VIP notice.
                        if (mode == 2) {
                            action()
                        } else {
                            PopTip.show("抱歉,全本下载功能需要开通VIP才能使用!")
                        }
                    }
                }
            }
            // The dialog closes right after the check is started and does not wait for parsing to
            // finish.
            dialog?.dismiss()
        }
        btnCancel.setOnClickListener {
            dialog?.dismiss()
        }
    }
    /**
     * This does nothing until onBind has run, because ilUrl stays null before then.
     */
    fun setUrl(url:String){
        ilUrl?.editText?.setText(url)
    }
}
