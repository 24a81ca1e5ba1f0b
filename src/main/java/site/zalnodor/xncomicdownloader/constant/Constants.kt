/*
 * Holds preference key strings; the download thread count, auto retry and download directory keys
 * back the GlobalDataConfig entries in GlobalData.
 */
package site.zalnodor.xncomicdownloader.constant

class Constants {
    companion object {
//        用户名
        val SP_USER_NAME = "username"

//        UA替换
        const val SP_UA_REPLACE = "UaReplace"

//        cookie输入记录
        val SP_OPEN_RECORD = "open_record"

//        自动下载
        val SP_AUTO_DOWNLOAD = "auto_download"

        val SP_AUTO_RETRY = "auto_retry"

//        自动替换
        val SP_AUTO_REPLACE = "auto_replace"

//        自动替换域名
        val SP_REPLACE_REALM = "replace_realm"

//        用户状态
        val SP_USER_STATUS = "user_status"

//        自动开启阅读
        val SP_AUTO_READ = "auto_read"
        val SP_DOWNLOAD_DIR = "download_dir"
        val SP_DOWNLOAD_THREAD_COUNT = "download_thread_count"

        /**
         * Declared const, as SP_UA_REPLACE is, while the other keys are plain vals.
         */
        const val DEFAULT_UA:String = "defaultUa"

    }
}
