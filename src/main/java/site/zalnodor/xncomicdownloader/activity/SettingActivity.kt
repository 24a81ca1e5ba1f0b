/*
 * Lets the user edit app-wide settings held in GlobalSettingData: the download folder, the output
 * file type and whether image folders are deleted after output. Each setting widget is bound
 * straight to its GlobalSettingData entry. The folder label is rewritten whenever the folder value
 * changes, whether through the picker or the reset button.
 */
package site.zalnodor.xncomicdownloader.activity

import android.os.Bundle
import android.widget.Button
import android.widget.TextView

import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout

import com.kongzue.dialogx.dialogs.PopTip
import com.kongzue.filedialog.FileDialog
import com.kongzue.filedialog.interfaces.FileSelectCallBack

import java.io.File

import site.zalnodor.xandroidutil.view.SettingItemRadioGroup
import site.zalnodor.xandroidutil.view.SettingItemRadioGroupDataInt
import site.zalnodor.xandroidutil.view.SettingItemSwitch
import site.zalnodor.xandroidutil.view.SettingItemSwitchData
import site.zalnodor.xncomicdownloader.R
import site.zalnodor.xncomicdownloader.constant.GlobalSettingData

class SettingActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_setting)
        configToolbar(findViewById<Toolbar>(R.id.toolbar), "设置")
    }

    override fun initView() {
        // Tapping anywhere on the folder row opens the folder picker.
        findViewById<ConstraintLayout>(R.id.clChooseDir).setOnClickListener {
            chooseDirectory()
        }

        findViewById<Button>(R.id.btnResetDownloadDir).setOnClickListener {
            // After resetting, the label reads the value back from the setting, so it shows
            // whatever resetValue restored.
            GlobalSettingData.downloadDir.resetValue()
            findViewById<TextView>(R.id.tvChooseDownloadDir).text =
                GlobalSettingData.downloadDir.getCurrentValue()
        }

        // Shows the stored folder when the screen is built, before any pick or reset.
        findViewById<TextView>(R.id.tvChooseDownloadDir).text =
            GlobalSettingData.downloadDir.getCurrentValue()


        // Each pair maps the integer stored in outputFileType to its label: 1 for PDF output, 2
        // for ZIP output.
        val list = listOf(1 to "pdf文件", 2 to "zip文件")
        findViewById<SettingItemRadioGroup>(R.id.sirgOutputType).setData(
            SettingItemRadioGroupDataInt(
                list,
                GlobalSettingData.outputFileType,
                "输出文件类型",
                ""
            )
        )

        // The switch is bound to autoDelete, which controls removing the image folder once the
        // output file has been written.
        val sis = findViewById<SettingItemSwitch>(R.id.siSwDeleteImg)

        sis.setData(
            SettingItemSwitchData(
                GlobalSettingData.autoDelete,
                "输出文件后删除图片文件夹",
                "输出文件后,将保存图片的文件夹给删除"
            )
        )
    }

    override fun initData() {
    }


    private fun chooseDirectory() {
        FileDialog.build().selectFolder(object : FileSelectCallBack {
            override fun onSelect(file: File, filePath: String) {
                // The chosen path is saved first, then mirrored into the label and a tip, so the
                // screen matches the stored value.
                GlobalSettingData.downloadDir.setValue(filePath)
                findViewById<TextView>(R.id.tvChooseDownloadDir).text =
                    filePath

                PopTip.show("选择的文件夹：${filePath}")
            }
        })
    }
}
