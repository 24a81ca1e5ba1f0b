/*
 * Declares app-wide settings as GlobalDataConfig entries, each pairing a Constants key with a
 * default value.
 */
package site.zalnodor.xncomicdownloader.constant

import android.os.Environment

import site.zalnodor.xandroidutil.util.GlobalDataConfig

class GlobalData {
    /**
     * Defaults are computed when the companion is initialised; the thread count defaults to the
     * processor count, for example 8 on an eight-core device.
     */
    companion object {

        //        下载线程数
        val downloadThreadCount = GlobalDataConfig(
            Constants.SP_DOWNLOAD_THREAD_COUNT,
            Runtime.getRuntime().availableProcessors()
        )

        //        自动重试
        val openAutoRetry = GlobalDataConfig(
            Constants.SP_AUTO_RETRY,
            true
        )

//        下载目录
        val downloadDirPath = GlobalDataConfig(
            Constants.SP_DOWNLOAD_DIR,
            Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).path
        )
    }
}
