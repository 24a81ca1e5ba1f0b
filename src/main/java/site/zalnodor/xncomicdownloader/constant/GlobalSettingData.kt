/*
 * Declares the download directory, output file type and auto-delete settings as GlobalDataConfig
 * entries keyed by GlobalConstant names.
 */
package site.zalnodor.xncomicdownloader.constant

import android.os.Environment

import site.zalnodor.xandroidutil.util.GlobalDataConfig

object GlobalSettingData {
    /**
     * Defaults to a subfolder inside the public Downloads directory.
     */
    val downloadDir = GlobalDataConfig(
        GlobalConstant.DOWNLOAD_DIR,
        Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).path + "/星念漫画下载"
    )

    val outputFileType = GlobalDataConfig(
        GlobalConstant.OUTPUT_FILE_TYPE,
        1
    )

    //自动删除原始文件
    val autoDelete = GlobalDataConfig(
        GlobalConstant.AUTO_DELETE,
        false
    )

}
